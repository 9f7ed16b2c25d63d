package com.baidu;

import java.util.Locale;

/**
 * Reads the CSS lengths of card templates: "12px" and "12" are points, "50%" a percent of the
 * parent; "auto" and anything unreadable are AUTO.
 */
public final class CssParser {

    public enum Unit {
        POINT, PERCENT, AUTO
    }

    public static final class LengthValue {
        private final float value;
        private final Unit unit;

        public LengthValue(float value, Unit unit) {
            this.value = value;
            this.unit = unit;
        }

        public float getValue() {
            return value;
        }

        public Unit getUnit() {
            return unit;
        }
    }

    private CssParser() {
    }

    public static LengthValue parseLength(String text) {
        if (text == null) {
            return new LengthValue(0, Unit.AUTO);
        }
        String number = text.trim().toLowerCase(Locale.ROOT);
        Unit unit = Unit.POINT;
        if (number.endsWith("%")) {
            unit = Unit.PERCENT;
            number = number.substring(0, number.length() - 1);
        } else if (number.endsWith("px")) {
            number = number.substring(0, number.length() - 2);
        }
        try {
            return new LengthValue(Float.parseFloat(number.trim()), unit);
        } catch (NumberFormatException e) {
            return new LengthValue(0, Unit.AUTO);
        }
    }
}
