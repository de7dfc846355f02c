/*
 * Acts as a segmented control inside a root fragment. Each child fragment is tied to an int id and
 * a button, and clicking a button hides the visible child, then shows or adds the chosen one in
 * the container view. resume shows the remembered child and pause removes every child, so the two
 * are meant to be called in pairs from the root's lifecycle.
 */
package com.dorroza.quickkey.utils;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class SegmentedFragment {

    HashMap<Integer, Fragment> childFragments;
    HashMap<Integer, Button> childButtons;
    Fragment rootFragment;
    ArrayList<Integer> idList;
    int containerViewId;
    /**
     * Starts at 0; if no child uses id 0 and none was added with show set, resume does nothing
     * because showFragment ignores unknown ids.
     */
    private int currentChild = 0;

    public SegmentedFragment(Fragment rootFragment, int containerViewId){
        this.rootFragment = rootFragment;
        this.containerViewId = containerViewId;

        childFragments = new HashMap<Integer, Fragment>();
        childButtons = new HashMap<Integer, Button>();
        idList = new ArrayList<Integer>();
    }

    /**
     * A duplicate id is ignored entirely, including its button and show flag; when several
     * children are added with show set, the last one wins.
     */
    public void addChildFragment(final int id, Fragment fragment, Button button, boolean show){
        if(!childFragments.containsKey(id)){
            childFragments.put(id, fragment);
            updateButton(id, button);
            idList.add(id);

            if(show)
                currentChild = id;
        }
    }

    /**
     * Can also rebind an id to a new button; the listener captures id, so that button always shows
     * its own child.
     */
    public void updateButton(final int id, Button button){
        childButtons.put(id, button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(id);
            }
        });
    }

    public boolean hasChilds(){
        return !childFragments.isEmpty();
    }

    public void resume(){
        showFragment(currentChild);
    }

    public void pause(){
        // Removing every child means the next resume re-adds the current one through the add
        // branch of showFragment.
        for(int id : idList){
            rootFragment.getFragmentManager().beginTransaction().remove(childFragments.get(id)).commit();
        }
    }

    private void showFragment(final int id){
        if(!childFragments.containsKey(id)){
            // Fragment not available
            return;
        }

        // Skip only when already current and visible; after pause the fragment is not visible, so
        // resume still re-adds it.
        if(currentChild == id && childFragments.get(id).isVisible()){
            return;
        }

        Fragment fragment = childFragments.get(id);
        // This may be null when currentChild still holds an initial 0 that was never registered,
        // hence the null check below.
        Fragment currentFragment = childFragments.get(currentChild);

        // Hide current visible fragment if any
        if(currentFragment != null && currentFragment.isVisible()){
            rootFragment.getFragmentManager().beginTransaction().hide(currentFragment).commit();
        }

        // If fragment is already added, show it. Otherwise add it
        if(fragment.isAdded()){
            rootFragment.getFragmentManager().beginTransaction().show(fragment).commit();
        }
        else{
            rootFragment.getFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
        }

        // Select button
        for(int bid : idList){
            childButtons.get(bid).setSelected(id == bid);
        }

        // Recorded last so a later resume or click knows which child to hide.
        currentChild = id;

    }

}
