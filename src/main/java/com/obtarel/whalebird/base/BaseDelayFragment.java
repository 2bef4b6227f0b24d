/*
 * Delays a fragment's first data load until two events have both happened: the host activity is
 * created and the fragment is first shown to the user. onActivityCreated and the first visible
 * hint each call loadIfReady, and whichever comes second triggers lazyLoad. Later visibility
 * changes go to the onVisible and onHidden hooks.
 */
package com.obtarel.whalebird.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseDelayFragment extends Fragment {
    private boolean activityCreated;
    private boolean firstVisibleHint = true;
    private boolean firstHiddenHint = true;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    /**
     * Only the first true hint feeds loadIfReady; each later true hint calls onVisible. The first
     * false hint goes to onFirstHidden and every later one to onHidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(firstVisibleHint){
                firstVisibleHint = false;
                loadIfReady();
            }else{
                onVisible();
            }
        }else{
            if(firstHiddenHint) {
                firstHiddenHint = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    /**
     * Hook for subclasses, called by loadIfReady when the flag is already set.
     */
    protected void lazyLoad(){
    }

    // Loads only on the second call, once both the activity is created and the fragment was first shown
    private synchronized void loadIfReady(){
        if(activityCreated){
            lazyLoad();
        }else {
            activityCreated = true;
        }
    }

    private void onFirstHidden(){

    }

    protected void onVisible(){

    }

    protected void onHidden(){

    }

}
