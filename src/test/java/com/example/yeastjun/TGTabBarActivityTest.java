package com.example.yeastjun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGFileManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGTabBarActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void opensOnTheRepositoryWithSeededCellsAndFolders() {
        new File(TGFileManager.share().fetchRepositoryFile(), "Holiday").mkdirs();
        ActivityController<TGTabBarActivity> controller = Robolectric.buildActivity(TGTabBarActivity.class).setup();
        TGTabBarActivity activity = controller.get();
        TestServer.waitFor(() -> texts(activity.findViewById(android.R.id.content)).contains("Holiday"));
        List<String> texts = texts(activity.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.New_folder)));
        assertTrue(activity.findViewById(R.id.tab_local).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_file_local).getVisibility());

        activity.findViewById(R.id.tab_me).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_me).getVisibility());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
