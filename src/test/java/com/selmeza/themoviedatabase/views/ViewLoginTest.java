package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewLoginTest extends AppTestBase {

    @Test
    public void loginFromTheDrawerShowsTheUserInHomesDrawer() throws Exception {
        Activity home = logIn(startHome());

        assertTrue(home instanceof ViewHome);
        assertEquals("kinoman", Config.APP_USER.getmUsername());
    }
}
