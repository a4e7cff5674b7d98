/*
 * Callback that receives a clicked ChoiceItem together with its position.
 */
package app.home.callbacks;

import vn.galnodex.ntvgo.model.ChoiceItem;

public interface ItemClickListener {
    void onItemClick(ChoiceItem item, int position);
}
