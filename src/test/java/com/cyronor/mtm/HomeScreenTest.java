package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.mtm.view.activities.ECartHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenTest extends ShopTestBase {

    @Test
    public void startShowsTheTopLevelCategories() {
        ECartHomeActivity activity = Robolectric.buildActivity(ECartHomeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.category_recycler_view);
        waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Categories", ((TextView) activity.findViewById(R.id.category_title)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
