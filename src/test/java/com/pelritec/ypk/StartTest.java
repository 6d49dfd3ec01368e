package com.pelritec.ypk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pelritec.ypk.ui.activity.IntroActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.SplashActivity;
import com.pelritec.ypk.ui.custom.PagerTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the host runs it: the replacement server, the splash, the intro on a first start,
 * then the main screen with its three tabs. Each screen is printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static void show(Activity screen, String name) throws Exception {
        Ui.screenshot(screen, name);
        System.out.println("== " + screen.getClass().getSimpleName() + " (target/screens/" + name + ".png)");
        System.out.println("   " + Ui.texts(screen.getWindow().getDecorView()));
    }

    @Test
    public void splashThenIntroThenMainWithThreeTabs() throws Exception {
        TestServer.start();
        show(Ui.open(SplashActivity.class, null), "1-splash");
        // the clock runs as on a phone, so the online parameters arrive before the splash ends
        Intent next;
        while ((next = Ui.nextStarted()) == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        IntroActivity intro = (IntroActivity) Ui.open(next);
        show(intro, "2-intro");

        ViewPager pages = intro.findViewById(R.id.vp_intro);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        Ui.click(intro, R.id.tv_start);
        MainActivity main = (MainActivity) Ui.follow();
        PagerTabWidget tabs = main.findViewById(R.id.ptw_bottom_bar);
        assertEquals(3, tabs.getTabCount());
        ViewPager content = main.findViewById(R.id.vp_main_content);
        for (int tab = 0; tab < 3; tab++) {
            content.setCurrentItem(tab, false);
            Ui.settle();
            show(main, "3-main-tab" + tab);
        }
        assertTrue(Ui.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("商城", "库存", "我的")));
    }
}
