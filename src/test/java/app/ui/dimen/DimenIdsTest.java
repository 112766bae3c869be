/*
 * Reads every static int field of DimenIds by reflection and sorts them by name through a TreeMap.
 * It checks that two known names exist and that the values strictly rise in name order, which also
 * proves that no two values are equal.
 */
package app.ui.dimen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class DimenIdsTest {

    @Test
    public void everyFieldHoldsADistinctValueRisingInNameOrder() throws Exception {
        Map<String, Integer> byName = new TreeMap<>();
        for (Field field : DimenIds.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                // getInt(null) reads a static field without an instance.
                byName.put(field.getName(), field.getInt(null));
            }
        }
        assertTrue(byName.containsKey("design_appbar_elevation"));
        assertTrue(byName.containsKey("mtrl_textinput_box_stroke_width_focused"));
        String previous = null;
        for (Map.Entry<String, Integer> entry : byName.entrySet()) {
            if (previous != null) {
                // A strict less-than makes a repeated value fail just like a value out of order.
                assertTrue(previous + " < " + entry.getKey(), byName.get(previous) < entry.getValue());
            }
            previous = entry.getKey();
        }
    }
}
