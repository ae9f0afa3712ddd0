// Stand-in for NewbieGuide (com.app.hubert.guide), which is not served: shows its pages one
// after the other over the activity, at most showCounts times per label (kept in SharedPreferences).
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    public static class Builder {
        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label;
        private int showCounts = 1;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setShowCounts(int showCounts) {
            this.showCounts = showCounts;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        public void show() {
            SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
            // A label that was never set is not checked here, unlike the library, which throws an
            // IllegalArgumentException asking for setLabel.
            int shown = prefs.getInt(label, 0);
            if (shown >= showCounts || pages.isEmpty()) return;
            prefs.edit().putInt(label, shown + 1).apply();
            showPage(0);
        }

        private void showPage(int index) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View[] page = new View[1];
            page[0] = pages.get(index).createView(activity, v -> {
                decor.removeView(page[0]);
                if (index + 1 < pages.size()) showPage(index + 1);
            });
            decor.addView(page[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
