/*
 * Screen that uses the topup receive title and hides its outstanding section. It finds the report
 * ListView but binds nothing to it. Back returns to TopupReceiveList.
 */
package com.syravio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allmodulelib.BasePage;
import com.syravio.util.CrashHandler;

public class TopupReceiveListReport extends BaseActivity {

    LinearLayout outstandingLayout;

    /**
     * CLEAR_TOP brings an existing TopupReceiveList forward and removes the activities above it.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        Intent returnIntent = new Intent(TopupReceiveListReport.this, TopupReceiveList.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(returnIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelistreport);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();

        setToolbarTitle(getResources().getString(R.string.topuprcv));

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        outstandingLayout = findViewById(R.id.outstandinglayout);
        // The outstanding section is hidden as soon as the view is built.
        outstandingLayout.setVisibility(View.GONE);

        ListView listupload = findViewById(R.id.listTopupReceiveReport);
    }

    @Override
    protected void onPause() {
        // Closes any progress dialog left open when the screen is left.
        super.onPause();
        BasePage.closeProgressDialog();
    }


}
