// Stand-in for the billing SDK's inventory module (not here): the item types MiscUtils maps.
package com.privonor.android.inventory.entity.response;

public final class InventoryResponse {
    public static final class Item {
        public enum Type { VIRTUAL_GOOD, VIRTUAL_CURRENCY }
    }
}
