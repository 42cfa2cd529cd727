/*
 * Runs the platform's application test case against the base Application class.
 */
package com.tj.activity.Case;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
