/*
 * Builds a floating menu anchored at the bottom: a main button opens and closes a stack of action
 * buttons, each with a text label, which slide up when opened and back down when closed.
 * addActionButton appends each button and its label to two parallel lists, so the same index ties
 * them together and is also the index given to that button's callback. The main button and every
 * action click share the open flag, and choosing an action always closes the menu.
 * updateActionButton changes an icon and label in place by that index.
 */
package com.galnetro.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galnetro.R;

import java.util.ArrayList;
import java.util.List;

public class SpeedDialView extends RelativeLayout {
    private FloatingActionButton mainFab;
    /**
     * True while the menu is open; the main button flips it, and an action click forces it false.
     */
    private boolean isFabOpen = false;
    private List<FloatingActionButton> actionFabs = new ArrayList<>();
    /**
     * Must stay the same length and order as actionFabs, because openFABs and closeFABs find each
     * label by its button's index.
     */
    private List<TextView> actionLabels = new ArrayList<>();


    /**
     * The only constructor, the one used when the view is inflated from XML.
     */
    public SpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's children become children of this view; main_fab
        // must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_speed_dial, this, true);

        mainFab = findViewById(R.id.main_fab);
        mainFab.setOnClickListener(v -> {
            // The state is read before it is flipped at the end, so an open menu closes and a
            // closed one opens.
            if (isFabOpen) {
                closeFABs(actionFabs.toArray(new FloatingActionButton[0]));
                rotateFab(mainFab, 0f);
                hideLabels();
            } else {
                openFABs(actionFabs.toArray(new FloatingActionButton[0]));
                rotateFab(mainFab, 45f);
                showLabels();
            }
            isFabOpen = !isFabOpen;
        });
    }

    public void addActionButton(int iconResId, int fabColor, String title, CustomOnClickListener listener) {
        FloatingActionButton fab = new FloatingActionButton(getContext());
        fab.setImageResource(iconResId);
        fab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
        // New buttons start hidden; openFABs shows them.
        fab.setVisibility(GONE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fab.setLayoutParams(params);

        actionFabs.add(fab);
        addView(fab);

        TextView label = new TextView(getContext());
        label.setText(title);
        label.setVisibility(GONE);
        label.setPadding(16, 16, 16, 16);
        label.setTextSize(16);
        label.setTypeface(label.getTypeface(), android.graphics.Typeface.BOLD);

        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.RIGHT_OF, fab.getId());
        // Margins and padding here are raw pixels; the label sits 180 px in from the start edge
        // and slides up with its button.
        labelParams.setMargins(180, 0, 0, 0);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        label.setLayoutParams(labelParams);

        actionLabels.add(label);
        addView(label);

        // The index is fixed when the button is added, e.g. 2 for the third. The shown code never
        // removes buttons, so it stays valid.
        final int index = actionFabs.size() - 1;
        fab.setOnClickListener(v -> {
            listener.onClick(v,  index); // Pass the index to the callback
            // Choosing an action always collapses the menu, so the main button's open state and
            // rotation are reset here.
            closeFABs(actionFabs.toArray(new FloatingActionButton[0]));
            rotateFab(mainFab, 0f);
            hideLabels();
            isFabOpen = false;
        });
    }

    private void openFABs(FloatingActionButton... fabs) {
        for (int i = 0; i < fabs.length; i++) {
            FloatingActionButton fab = fabs[i];
            TextView label = actionLabels.get(i);
            fab.setVisibility(VISIBLE);
            label.setVisibility(VISIBLE);
            // Button i rises by (i + 1) times standard_size and its label 25 px further; with a
            // size of 60 px, index 0 moves to -60 and index 2 to -180.
            fab.animate()
                    .translationY(-getResources().getDimension(R.dimen.standard_size) * (i + 1))
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            label.animate()
                    .translationY(-getResources().getDimension(R.dimen.standard_size) * (i + 1) - 25)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    private void closeFABs(FloatingActionButton... fabs) {
        for (int i = 0; i < fabs.length; i++) {
            FloatingActionButton fab = fabs[i];
            TextView label = actionLabels.get(i);
            // The button becomes GONE only when the slide-down ends, so the movement stays
            // visible.
            fab.animate()
                    .translationY(0)
                    .withEndAction(() -> fab.setVisibility(GONE))
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            label.animate()
                    .translationY(0)
                    .withEndAction(() -> label.setVisibility(GONE))
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    private void rotateFab(FloatingActionButton fab, float rotation) {
        fab.animate()
                .rotation(rotation)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Fades labels in over 300 ms; alpha returns to 1 here because hideLabels left it at 0.
     */
    private void showLabels() {
        for (TextView label : actionLabels) {
            label.setVisibility(VISIBLE);
            label.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();
        }
    }

    /**
     * Fades labels out over 300 ms and hides each at the end of its fade.
     */
    private void hideLabels() {
        for (TextView label : actionLabels) {
            label.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(() -> label.setVisibility(GONE))
                    .start();
        }
    }

    public void updateActionButton(int index, int newIconResId, String newText) {
        // An index outside the list is only logged, so a call made before the buttons are added
        // does nothing.
        if (index >= 0 && index < actionFabs.size()) {
            FloatingActionButton fab = actionFabs.get(index);
            TextView label = actionLabels.get(index);
            System.out.println("Updating button at index: " + index + ", icon: " + newIconResId + ", label: " + newText);
            fab.setImageResource(newIconResId);
            label.setText(newText);
        } else {
            System.out.println("Invalid index: " + index);
        }
    }

    /**
     * Extends View.OnClickListener, so each implementation must also supply onClick(View), which
     * this view never calls; onClick(View, int) carries the button index.
     */
    public interface CustomOnClickListener extends View.OnClickListener {
        void onClick(View view, int index);
    }

}
