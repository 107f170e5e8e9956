/*
 * Provides static flight-planning arithmetic in three groups: Wind, Fuel and AlterHeading. The
 * Wind speed, time and distance helpers adjust true airspeed by the head or tail component in a
 * WindComponents object. HTWind "gain" adds that component, and any other value, including "none",
 * subtracts it. findWindComponentsValue builds that object from heading, wind direction and wind
 * speed, and findWindComponents turns it into two display strings. Angles are in degrees; other
 * units are whatever the caller uses consistently.
 */
package com.fendaria.aviationadvocate.utils;

import android.text.TextUtils;

public class Enroute {

    public static class Wind {
        /**
         * Time equals distance divided by ground speed: tas 100 with a gain of 20 over 240 gives
         * 2.0. Double division by zero gives Infinity rather than throwing, so the catch only
         * turns a null val into 0.
         */
        public static double findTimeFromSpeedDistance(WindComponents val, double tas, double distance) {
            double time = 0;
            double speed = tas;
            try {
                // Tail Wind
                if (TextUtils.equals("gain", val.HTWind)) {
                    speed = tas + val.HTWindValue;
                } else {
                    speed = tas - val.HTWindValue;
                }

                time = distance / speed;
                return time;
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Distance equals ground speed times time: tas 100 with a 10 head component ("loss") for
         * 1.5 gives 135.
         */
        public static double findDistanceFromSpeedTime(WindComponents val, double tas, double time) {
            double distance = 0;
            double speed = tas;
            try {
                // Tail Wind
                if (TextUtils.equals("gain", val.HTWind)) {
                    speed = tas + val.HTWindValue;
                } else {
                    speed = tas - val.HTWindValue;
                }

                distance = speed * time;
                return distance;
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Works backward from ground speed to airspeed by removing the wind: 300 over 2 is 150,
         * and a gain of 20 gives 130. A null val returns 0.
         */
        public static double findSpeedFromDistanceTime(WindComponents val, double distance, double time) {
            double speed = distance / time;
            try {
                // Tail Wind
                if (TextUtils.equals("gain", val.HTWind)) {
                    speed = speed - val.HTWindValue;
                } else {
                    speed = speed + val.HTWindValue;
                }

                return speed;
            } catch (Exception e) {
                return 0;
            }
        }


        /**
         * Returns {wind direction in degrees, wind speed}. The speed comes from the law of cosines
         * written as (TAS−GS)² + 4·TAS·GS·sin²(δ/2). For example, track = heading = 90, tas 120
         * and gs 100 give delta 0, speed 20, atan2(0, 20) = 0, so the result is {90, 20}.
         */
        public static double[] findUnknownWind(double track, double heading, double gSpeed, double true_air_speed) {

            // track and heading are in degrees
            double deg2rad = Math.PI / 180;
            double rad2deg = 180 / Math.PI;

            double headingRad = heading * deg2rad;
            double trackRad = track * deg2rad;
            double speedDiff = true_air_speed - gSpeed;

            try {
                double deltaRad = trackRad - headingRad;
                // wind speed from the two speed vectors and the angle between them
                double windSpeed = Math.sqrt(Math.pow(speedDiff, 2)
                        + 4 * true_air_speed * gSpeed * Math.pow(Math.sin(deltaRad / 2), 2));

                double windRad = headingRad + Math.atan2(Math.sin(deltaRad) * true_air_speed,
                        true_air_speed * Math.cos(deltaRad) - gSpeed);

                // normalise the direction into 0..2PI
                double r = windRad + (windRad < 0 ? 2 * Math.PI : 0);
                double windHeading = (r - (r > 2 * Math.PI ? 2 * Math.PI : 0)) * rad2deg;
                return new double[]{windHeading, windSpeed};
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Cross and head/tail parts are |sin| and |cos| of the absolute angle difference times
         * wind speed. For example, HDG 360, wind 30 at 20 gives diff 330, so the cross part is 10
         * and the head/tail part is 17.32, classed as "loss" because diff is above 270.
         */
        public static WindComponents findWindComponentsValue(double HDG, double windDir, double windSpeed) {
            String xWindDir = "none";
            double xWind = 0;
            String HTWind = "none";
            double HTWindValue = 0;

            try {
                double _diff = Math.abs(windDir - HDG);
                double xVal = (_diff * Math.PI / 180);
                xWind = Math.abs(Math.sin(xVal) * windSpeed);
                HTWindValue = Math.abs(Math.cos(xVal) * windSpeed);

                // The left or right side is worked out only when the crosswind rounds to a nonzero
                // value.
                xWindDir = 0 != Math.round(xWind) ? calculateXWindDir(HDG, windDir, windSpeed) : "none";

                // Wind Component
                if (0 == _diff || _diff > 270) HTWind = "loss";
                else if (_diff > 90) HTWind = "gain";
                else if (_diff < 90) HTWind = "loss";
                if (0 == Math.round(HTWindValue)) HTWind = "none";

                WindComponents val = new WindComponents();
                val.crossWindDirection = xWindDir;
                val.crossWindValue = xWind;
                val.HTWind = HTWind;
                val.HTWindValue = HTWindValue;

                return val;
            } catch (Exception e) {
                return new WindComponents();
            }
        }

        /**
         * Returns {crosswind text, head/tail text}. The example above gives "right x/wind: 10" and
         * "Head Wind: 17". A "none" part keeps its default "No ..." text.
         */
        public static String[] findWindComponents(double HDG, double windDir, double windSpeed) {
            String[] out_str = null;
            String xWindStr = "No x/wind component";
            String HTWindStr = "No Head/Tail wind component";

            try {
                WindComponents val = findWindComponentsValue(HDG, windDir, windSpeed);

                switch (val.crossWindDirection) {
                    case "none":
                        // do nothing
                        break;
                    default:
                        xWindStr = val.crossWindDirection + " x/wind: " + Math.round(val.crossWindValue);
                        break;
                }

                switch (val.HTWind) {
                    case "gain":
                        HTWindStr = "Tail Wind: " + Math.round(val.HTWindValue);
                        break;
                    case "loss":
                        HTWindStr = "Head Wind: " + Math.round(val.HTWindValue);
                        break;
                    default:
                        // do nothing
                        break;
                }

                out_str = new String[]{xWindStr, HTWindStr};
                return out_str;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The sign of the wind vector rotated into the heading frame picks the side. The 1e-10
         * offset makes an exact zero count as positive, which is "right".
         */
        private static String calculateXWindDir(double HDG, double windDir, double windSpeed) {

            double Xwind = crossWindComponent(windDir, windSpeed, HDG);
            Xwind += 1e-10;

            if (0.0 == Xwind) {
                return "none";
            } else if (Xwind > 0.0) {
                return "right";
            } else {
                return "left";
            }
        }

        /**
         * These are the standard 2D rotation formulas by HDG degrees: rotateX gives the new x and
         * rotateY gives the new y.
         */
        private static double rotateX(double x, double y, double HDG) {
            return (x * Math.cos(HDG / 180.0 * Math.PI) - y * Math.sin(HDG / 180.0 * Math.PI));
        }

        private static double rotateY(double x, double y, double HDG) {
            return (x * Math.sin(HDG / 180.0 * Math.PI) + y * Math.cos(HDG / 180.0 * Math.PI));
        }

        /**
         * Splits the wind into x = speed·sin(dir) and y = speed·cos(dir), then rotates by the
         * heading. For wind 30 at 20 on HDG 360, this gives about 10.
         */
        private static double crossWindComponent(double windDirection, double windSpeed, double HDG) {
            double x = windSpeed * Math.sin(windDirection / 180.0 * Math.PI);
            double y = windSpeed * Math.cos(windDirection / 180.0 * Math.PI);
            return (rotateX(x, y, HDG));
        }

        /**
         * Returns {crit_len, crit_time}. len 300, spd1 100 and spd2 200 give crit_len 60000/300 =
         * 200 and crit_time (300−200)/100 = 1. The divisions run before the try, and double
         * division never throws.
         */
        public static double[] findCriticalPoint(double spd1, double spd2, double len) {
            double crit_len = ((len * spd2) / (spd2 + spd1));
            double crit_time = (len - crit_len) / spd1;

            try {
                return new double[]{crit_len, crit_time};
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns {crit_len, crit_time}, where crit_len equals spd1·crit_time. len 4, spd1 100 and
         * spd2 150 give crit_time 600/250 = 2.4 and crit_len 240.
         */
        public static double[] findPointOfNoReturn(double spd1, double spd2, double len) {
            double crit_time = (len * spd2) / (spd1 + spd2);
            double crit_len = (len * spd1 * spd2) / (spd1 + spd2);

            try {
                return new double[]{crit_len, crit_time};
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The defaults "none" and 0 are what findWindComponentsValue returns when it fails.
         */
        public static class WindComponents {
            public String crossWindDirection = "none";
            public double crossWindValue = 0.0;
            public String HTWind = "none";
            public double HTWindValue = 0.0;

            public WindComponents() {

            }
        }
    }

    public static class Fuel {
        /**
         * Capacity 50, reserve 10 and flow 8 give an endurance of 5, and at speed 100 a range of
         * 500.
         */
        public static double findMaximumRange(double fuelCapacity, double fuelFlow, double reserveFuel, double cruiseSpeed) {
            double enduranceTime = findEnduranceTime(fuelCapacity, fuelFlow, reserveFuel);
            // Max Range = Endurance X Cruise Speed
            return enduranceTime * cruiseSpeed;
        }

        public static double findEnduranceTime(double fuelCapacity, double fuelFlow, double reserveFuel) {
            // Endurance Time = Useable Fuel / Fuel Flow
            return (fuelCapacity - reserveFuel) / fuelFlow;
        }
    }

    public static class AlterHeading {
        /**
         * Adds two arcsine angles in degrees. Math.asin returns NaN when |stepOff| exceeds
         * distance or alt. distance 100, stepOff 5 and alt 50 give 2.87 + 5.74 = 8.6, returned as
         * −8.6 because a positive stepOff flips the sign.
         */
        public static double find(double distance, double stepOff, double alt) {
            double thetaX = (Math.toDegrees(Math.asin(Math.abs(stepOff) / distance)))
                    + (Math.toDegrees(Math.asin(Math.abs(stepOff) / alt)));

            double direction = (stepOff > 0 ? -1 : 1);
            return thetaX * direction;
        }
    }
}
