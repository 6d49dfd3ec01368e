// Stand-in for the Umeng update SDK (com.umeng.update), not the vendor's code: only what the app calls.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
