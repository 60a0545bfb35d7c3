/*
 * Gives ATSTool the OBU manager it drives and the Android Context its permission checks use.
 */
package com.bh.rb.rbflutter;

import android.content.Context;

import com.welrelin.newapi.invoke.ArtcObuManger;

public interface FindObjectInterFace {
    ArtcObuManger findArtObuManager();
    Context findContext();
}
