/* Stand-in for the AwesomeDialog library's button click handler. */
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
