/*
 * Checks whether a device model string starts with one of the listed prefixes; a null model
 * throws.
 */
package com.dorsazo.blueballs;

public class ModelUtils {
    public static boolean isModel(String model) {
        return model.startsWith("V365S") || model.startsWith("V365S")
                || model.startsWith("V350S") || model.startsWith("V345S")
                || model.startsWith("V132")
                || model.startsWith("Hi3751V600_A3");
    }
}
