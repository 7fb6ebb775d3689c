/*
 * Shows the category tree one level at a time. ProductCategoryLoaderTask fills the list and
 * reports back through TitleVisibility: it sets the title, says whether a subcategory list is
 * showing and whether back should be handled, and pushes each opened cat_id. The key listener and
 * goUp then read that state to pick which level to load next.
 */
package com.cyronor.mtm.view.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.mtm.R;
import com.cyronor.mtm.domain.api.ProductCategoryLoaderTask;
import com.cyronor.mtm.view.activities.ECartHomeActivity;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The home screen: a title and the list of categories. Opening a category with children records
 * its cat_id, so the back key goes up one level at a time until the top-level list shows again.
 */
public class HomeFragment extends Fragment {
    /**
     * A stack of opened cat_ids; push adds at the head, so the head is the category shown now and
     * the next element is its parent.
     */
    private final Deque<Integer> openedCategories = new ArrayDeque<>();
    private ProductCategoryLoaderTask loaderTask;
    private TextView title;
    private boolean isSubCategory, isBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);
        final ECartHomeActivity activity = (ECartHomeActivity) getActivity();

        Toolbar toolbar = view.findViewById(R.id.htab_toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getmDrawerLayout().openDrawer(Gravity.START);
            }
        });

        title = view.findViewById(R.id.category_title);
        RecyclerView recyclerView = view.findViewById(R.id.category_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The activity keeps and reuses this fragment, so these fields are reset whenever its view
        // is rebuilt, which starts browsing again at the top level.
        openedCategories.clear();
        isSubCategory = false;
        isBack = false;
        loaderTask = new ProductCategoryLoaderTask(recyclerView, activity, new TitleVisibility());

        // Back is taken only while a subcategory list shows; at the top it leaves as usual.
        view.setFocusableInTouchMode(true);
        // Key events reach only the focused view, so the root must be focusable and hold focus for
        // the listener to receive the back key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || !isSubCategory || !isBack) {
                    return false;
                }
                // Both the down and the up event are consumed, but only the up event moves, so one
                // press goes up exactly one level.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    goUp();
                }
                return true;
            }
        });

        loaderTask.execute();
        return view;
    }

    /**
     * Leaves the category shown now for its parent: the parent's children, or the top level.
     */
    private void goUp() {
        // For example, after opening 3 and then 7 the stack is [7, 3]; back drops 7 and loads the
        // children of 3, and back again empties the stack and reloads the top level.
        openedCategories.poll();
        if (openedCategories.isEmpty()) {
            isBack = false;
            loaderTask.execute();
        } else {
            loaderTask.loadSubCat(openedCategories.peek());
        }
    }

    /**
     * Lets ProductCategoryLoaderTask show the title and tell which list is shown.
     */
    public class TitleVisibility {

        public void hide() {
            title.setVisibility(View.GONE);
        }

        public void show(String text) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
        }

        public void setCat(boolean subCategory) {
            isSubCategory = subCategory;
        }

        public void setBack(boolean back) {
            isBack = back;
        }

        public void push(int catId) {
            openedCategories.push(catId);
        }
    }
}
