/*
 * Supplies the app's built-in material lists as MaterialBean lists, each entry made by
 * LocalEntities.material from an integer id and a second integer argument. Both factory methods
 * build a new list on every call, so callers can sort, filter or remove entries without changing
 * what the next call returns. The class also holds limit, a mutable static int that any code may
 * read or overwrite.
 */
package com.cyroren.nodraw3d.constant;

import androidx.annotation.NonNull;

import com.cyroren.nodraw3d.bean.MaterialBean;

import java.util.ArrayList;
import java.util.List;

public final class ConstantLocal {
    /**
     * Not final, so an assignment anywhere in the program changes the value every later reader
     * sees; it starts at 50,000, written with an underscore digit separator.
     */
    public static int limit = 50_000;

    /**
     * Builds the main list with the double-brace idiom: an anonymous ArrayList subclass whose
     * instance initialiser runs the add calls, so list order is exactly the order written below
     * and getClass() is that subclass rather than ArrayList. Because the method is static, the
     * anonymous class holds no reference to an enclosing instance. The list holds 69 entries whose
     * ids climb from 1 to 70.
     */
    @NonNull
    public static List<MaterialBean> createMaterials() {
        return new ArrayList<MaterialBean>() {
            {
                // Ids 1 to 5 share the second argument 0; mixed values begin at id 6.
                add(LocalEntities.material(1,0));
                add(LocalEntities.material(2,0));
                add(LocalEntities.material(3,0));
                add(LocalEntities.material(4,0));
                add(LocalEntities.material(5,0));
                // From id 11 on, the second argument repeats in the order 3, 2, 0.
                add(LocalEntities.material(6,3));
                add(LocalEntities.material(7,2));
                add(LocalEntities.material(9,3));
                add(LocalEntities.material(10,0));
                add(LocalEntities.material(11,3));
                add(LocalEntities.material(12,2));
                add(LocalEntities.material(13,0));
                add(LocalEntities.material(14,3));
                add(LocalEntities.material(15,2));
                add(LocalEntities.material(16,0));
                add(LocalEntities.material(17,3));
                add(LocalEntities.material(18,2));
                add(LocalEntities.material(19,0));
                add(LocalEntities.material(20,3));
                add(LocalEntities.material(21,2));
                add(LocalEntities.material(22,0));
                add(LocalEntities.material(23,3));
                add(LocalEntities.material(24,2));
                add(LocalEntities.material(25,0));
                add(LocalEntities.material(26,3));
                add(LocalEntities.material(27,2));
                add(LocalEntities.material(28,0));
                add(LocalEntities.material(29,3));
                add(LocalEntities.material(30,2));
                add(LocalEntities.material(31,0));
                add(LocalEntities.material(32,3));
                add(LocalEntities.material(33,2));
                add(LocalEntities.material(34,0));
                add(LocalEntities.material(35,3));
                add(LocalEntities.material(36,2));
                add(LocalEntities.material(37,0));
                add(LocalEntities.material(38,3));
                add(LocalEntities.material(39,2));
                add(LocalEntities.material(40,0));
                add(LocalEntities.material(41,3));
                add(LocalEntities.material(42,2));
                add(LocalEntities.material(43,0));
                add(LocalEntities.material(44,3));
                add(LocalEntities.material(45,2));
                add(LocalEntities.material(46,0));
                add(LocalEntities.material(47,3));
                add(LocalEntities.material(48,2));
                add(LocalEntities.material(49,0));
                add(LocalEntities.material(50,3));
                add(LocalEntities.material(51,2));
                add(LocalEntities.material(52,0));
                add(LocalEntities.material(53,3));
                add(LocalEntities.material(54,2));
                add(LocalEntities.material(55,0));
                add(LocalEntities.material(56,3));
                add(LocalEntities.material(57,2));
                add(LocalEntities.material(58,0));
                add(LocalEntities.material(59,3));
                add(LocalEntities.material(60,2));
                add(LocalEntities.material(61,0));
                add(LocalEntities.material(62,3));
                add(LocalEntities.material(63,2));
                add(LocalEntities.material(64,0));
                add(LocalEntities.material(65,3));
                add(LocalEntities.material(66,2));
                add(LocalEntities.material(67,0));
                add(LocalEntities.material(68,3));
                add(LocalEntities.material(69,2));
                add(LocalEntities.material(70,0));
            }
        };
    }

    /**
     * Builds a separate list of six entries, ids 84 to 89, each with second argument 0, using the
     * same double-brace pattern, so every call again returns a new, independently mutable list.
     */
    @NonNull
    public static List<MaterialBean> createSpecialMaterials() {
        return new ArrayList<MaterialBean>() {
            {
                add(LocalEntities.material(84,0));
                add(LocalEntities.material(85,0));
                add(LocalEntities.material(86,0));
                add(LocalEntities.material(87,0));
                add(LocalEntities.material(88,0));
                add(LocalEntities.material(89,0));
            }
        };
    }
}
