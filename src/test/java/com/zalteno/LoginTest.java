package com.zalteno;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTest {

    @Test
    public void logInOpensTheDashboardFilledFromTheService() {
        logIn("ann", "ann123");
        assertEquals("Ann Lee", text(main, R.id.userDisplayName));
    }
}
