package com.cyroren.nodraw3d.bean

/**
 * What a click on a material does: 1 reopens the saved work, 2 starts a new game, 3 opens the VIP
 * dialog, 4 offers a rewarded ad, 5 a share to unlock; 0 does nothing.
 */
class ItemClickInfo {
    var type: Byte = 0

    /**
     * event and state both read and write type, so all three always hold one value.
     */
    var event: Byte
        get() = type
        set(value) {
            type = value
        }

    var state: Byte
        get() = type
        set(value) {
            type = value
        }
}
