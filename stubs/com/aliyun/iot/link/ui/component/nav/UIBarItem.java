package com.aliyun.iot.link.ui.component.nav;

import android.view.View;

/**
 * Stand-in for the vendor UI kit's bar item (com.aliyun.iot.link.ui.component.nav.UIBarItem):
 * only its Action, run when the item is tapped.
 */
public class UIBarItem {

    public interface Action {
        void invoke(View view);
    }
}
