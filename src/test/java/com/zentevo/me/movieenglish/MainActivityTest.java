package com.zentevo.me.movieenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import com.sixth.adwoad.AdwoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheListWithTheVersionCode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = shadowOf((MEWebView) activity.findViewById(R.id.main_list)).getLastLoadedUrl();
        System.out.println(url);
        assertTrue(url.matches("http://www.filmlearn.example/movie/tvList.php\\?t=\\d+&app_version=12"));
        RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.container);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdwoAdView);
    }
}
