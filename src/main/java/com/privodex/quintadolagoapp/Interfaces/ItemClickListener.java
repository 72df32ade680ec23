/*
 * Callback that reports a clicked item by its list position.
 */
package com.privodex.quintadolagoapp.Interfaces;

public interface ItemClickListener {
    void onItemClick(int position);
}
