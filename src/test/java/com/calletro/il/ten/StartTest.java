package com.calletro.il.ten;

import android.content.Intent;

import com.calletro.il.ten.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensMainScreenOnNewsTab() throws Exception {
        App.serve("data.json");
        MainActivity main = App.start(new Intent());
        System.out.println(App.server.requests());
        assertEquals(1, main.mFragmentTabHost.getCurrentTab());
    }
}
