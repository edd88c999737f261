package com.valvoria.mus;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheDefaultList() {
        Host host = new Host();
        MainActivity activity = host.launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = activity.findViewById(R.id.academymakingthesesmallresi);
        assertTrue(host.until(() -> list.getChildCount() > 0, 10000));
    }
}
