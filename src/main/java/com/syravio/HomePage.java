/*
 * Start menu with three buttons: the topup receive list, its report screen and the NP home page.
 * Each click starts its screen with an explicit intent, and nothing is passed to the screens.
 */
package com.syravio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenix.NPHomePage;

public class HomePage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        findViewById(R.id.btn_topup_list).setOnClickListener(
                v -> startActivity(new Intent(this, TopupReceiveList.class)));
        findViewById(R.id.btn_topup_report).setOnClickListener(
                v -> startActivity(new Intent(this, TopupReceiveListReport.class)));
        findViewById(R.id.btn_np_home).setOnClickListener(
                v -> startActivity(new Intent(this, NPHomePage.class)));
    }
}
