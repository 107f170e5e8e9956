/*
 * Provides static unit conversions for flight calculations, grouped into nested classes for
 * density altitude, speed/distance/time, speed versus Mach, temperature and table-driven unit
 * factors. Most entry points switch on the unit string returned by getFieldUnitUnit() and pass the
 * value to a per-unit helper. Unrecognised units and caught exceptions fall back to 0.0, to the
 * input unchanged, or, in Units, to the input whenever the factor lookup throws. No state is
 * shared except the two factor fields in SpeedConvertions.
 */
package com.fendaria.aviationadvocate.utils;

import com.fendaria.aviationadvocate.db.Table_ConversionUnits;

public class UnitConversions {

    /**
     * Conversions
     */
    public static class DensityAltitude {
        /**
         * Adds a correction to Hp of (2*Hp/1000 + TempC - 15)/8 thousand; for example, Hp 5000 and
         * TempC 20 give DAInc 10, then (10+20-15)/8*1000 = 1875, returning 6875.
         */
        public static double convert(double TempC, double Hp) {
            try {
                Double DAInc = ((2 * (Hp) / 1000));
                return (Hp + ((DAInc + TempC - 15) / 8 * 1000));
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }
    }

    public static class SpeedDistanceTime {
        /**
         * Dispatches on the source unit only; unitTo picks the branch inside the helper. A null
         * unit string makes the String switch throw NullPointerException, which is caught and
         * gives 0.0.
         */
        public static double convert(Table_ConversionUnits unitFrom, double baseFrom, Table_ConversionUnits unitTo, double baseTo) {
            try {
                switch (unitFrom.getFieldUnitUnit()) {
                    case "Knot":
                        return convertFromSpeed(unitTo, baseFrom, baseTo);
                    case "NM":
                        return convertFromDistance(unitTo, baseFrom, baseTo);
                    case "Hr":
                        return convertFromTime(unitTo, baseFrom, baseTo);
                    default:
                        return 0.0d;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        /**
         * Division here uses doubles, so a zero divisor yields Infinity or NaN rather than an
         * exception, and the catch does not turn it into 0.0.
         */
        public static double convertFromSpeed(Table_ConversionUnits unitTo, double speed, double baseTo) {
            try {
                switch (unitTo.getFieldUnitUnit()) {
                    case "Hr":
                        // Treats baseTo as minutes, so speed 120 and baseTo 30 give 120 * 0.5 =
                        // 60.
                        return speed * (baseTo / 60);
                    case "NM":
                        return baseTo / speed;
                    default:
                        return 0.0d;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        public static double convertFromDistance(Table_ConversionUnits unitTo, double distance, double baseTo) {
            try {
                switch (unitTo.getFieldUnitUnit()) {
                    case "Hr":
                        // Divides baseTo by 60 before dividing into distance, so distance 60 and
                        // baseTo 30 give 60 / 0.5 = 120.
                        double speed = baseTo / 60;
                        return distance / speed;
                    case "Knot":
                        return distance / baseTo;
                    default:
                        return 0.0d;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        public static double convertFromTime(Table_ConversionUnits unitTo, double baseFrom, double baseTo) {
            // Computed outside the try, so baseFrom 30 becomes 0.5 here; baseTo 100 then returns
            // 200 for "NM" or 50 for "Knot".
            double hour = baseFrom / 60;
            try {
                switch (unitTo.getFieldUnitUnit()) {
                    case "NM":
                        return baseTo / hour;
                    case "Knot":
                        return baseTo * hour;
                    default:
                        return 0.0d;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }
    }

    public static class SpeedConvertions {
        /**
         * Both factors are mutable statics, so any change affects every caller of this class.
         */
        private static double TAS_FACTOR = 0.00002;
        private static double MACH_FACTOR = 0.00149984;

        /**
         * "Knot" multiplies by MACH_FACTOR and "Mach" divides by it, making the two branches
         * inverses; 500 becomes 0.74992.
         */
        public static double convertMach(Table_ConversionUnits unitFrom, double baseFrom) {
            try {
                switch (unitFrom.getFieldUnitUnit()) {
                    case "Knot":
                        return convertToMach(baseFrom);
                    case "Mach":
                        return convertToTAS(baseFrom);
                    default:
                        return 0.0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        public static double convertToTAS(double height, double baseFrom) {
            // Scales baseFrom by (1 + height * TAS_FACTOR), so height 10000 and baseFrom 100 give
            // 100 + 20 = 120.
            return baseFrom + height * baseFrom * TAS_FACTOR;
        }

        public static double convertToTAS(double baseFrom) {
            return baseFrom / MACH_FACTOR;
        }

        public static double convertToMach(double baseFrom) {
            return baseFrom * MACH_FACTOR;
        }
    }

    public static class Temperature {
        /**
         * Unit strings must match exactly, including the degree sign; an unknown source unit
         * returns base unchanged instead of 0.0.
         */
        public static double convert(Table_ConversionUnits unitFrom, Table_ConversionUnits unitTo, double base) {
            try {
                switch (unitFrom.getFieldUnitUnit()) {
                    case "°C":
                        return convertFromDegree(unitTo, base);
                    case "K":
                        return convertFromKelvin(unitTo, base);
                    case "°F":
                        return convertFromFahrenheit(unitTo, base);
                    default:
                        return base;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        public static double convertFromDegree(Table_ConversionUnits unitTo, double baseFrom) {
            try {
                switch (unitTo.getFieldUnitUnit()) {
                    case "K":
                        return baseFrom + 273.15;
                    case "°F":
                        // 100 °C gives 100 * 1.8 + 32 = 212.
                        return baseFrom * 1.8 + 32;
                    default:
                        return baseFrom;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        public static double convertFromKelvin(Table_ConversionUnits unitTo, double baseFrom) {
            try {
                switch (unitTo.getFieldUnitUnit()) {
                    case "°F":
                        // 0 K gives -459.67, consistent with the Fahrenheit-to-Kelvin offset
                        // below.
                        return baseFrom * 1.8 - 459.67;
                    case "°C":
                        return baseFrom - 273.15;
                    default:
                        return baseFrom;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }

        public static double convertFromFahrenheit(Table_ConversionUnits unitTo, double baseFrom) {
            try {
                switch (unitTo.getFieldUnitUnit()) {
                    case "°C":
                        return (baseFrom - 32) / 1.8;
                    case "K":
                        // Reverses the Kelvin-to-Fahrenheit case, so -459.67 °F maps back to 0 K.
                        return (baseFrom + 459.67) * (5d / 9d);
                    default:
                        return baseFrom;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0d;
            }
        }
    }

    public static class Units {
        /**
         * Divides by the unit factor, the inverse of convertToUnit; with factor 1.852, 18.52
         * returns 10. If the factor lookup throws, the value comes back unchanged rather than 0.0.
         */
        public static Double convertToBase(Table_ConversionUnits conv, double baseValue) {
            try {
                return baseValue / conv.getFieldUnitFactor();
            } catch (Exception ex) {
                return baseValue;
            }
        }

        public static Double convertToUnit(Table_ConversionUnits conv, double baseValue) {
            try {
                return baseValue * conv.getFieldUnitFactor();
            } catch (Exception ex) {
                return baseValue;
            }
        }
    }
}
