/*
 * Passes a choice from CurrencySelectSheet into CurrencyConverterDialog. A typeItem of 1 replaces
 * currencyFrom, 2 replaces currencyTo, and any other value replaces neither. In every case it then
 * refreshes the dialog's currency views and reconverts from the amount field picked by
 * focusedField.
 */
package app.currency.ui

import android.widget.EditText
import app.resource.ViewIds
import vn.go.fenvibex.model.ItemCurrencyPrice

class PriceSelectListener(private val typeItem: Int, private val priceConvertor: CurrencyConverterDialog) :
        CurrencySelectSheet.OnPriceSelectedListener {

    override fun onPriceSelected(itemObj: ItemCurrencyPrice) {
        when (typeItem) {
            1 -> {
                priceConvertor.currencyFrom = itemObj
            }
            2 -> {
                priceConvertor.currencyTo = itemObj
            }
        }
        priceConvertor.updateCurrencyViews()
        // Falls back to editNumberFrom when focusedField is neither 1 nor 2.
        var editText = priceConvertor.requireView().findViewById<EditText>(ViewIds.editNumberFrom)
        if (priceConvertor.focusedField == 1) {
            editText = priceConvertor.requireView().findViewById<EditText>(ViewIds.editNumberFrom)
        } else if (priceConvertor.focusedField == 2) {
            editText = priceConvertor.requireView().findViewById<EditText>(ViewIds.editNumberTo)
        }
        priceConvertor.convertAmount(editText)
    }
}
