package com.privodex.quintadolagoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.mainRecycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return main;
    }

    @Test
    public void categoriesLoadIntoTheListAndTheDrawer() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.mainRecycler);
        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView drawer = main.findViewById(R.id.drawerRecycler);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 600, 2000);
        assertEquals(List.of("Highlights", "Events", "Properties", "Map", "Share App"), texts(drawer, R.id.drawer_item_title));
    }
}
