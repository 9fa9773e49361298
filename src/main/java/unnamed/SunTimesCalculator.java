/*
 * Estimates sunrise and sunset for the day nearest a given instant and location. It stores them,
 * with a day/night flag, in mutable fields instead of returning them. calculate must run before
 * sunrise, sunset or result are read. getInstance shares one lazily created object, so successive
 * calls overwrite each other's values.
 */
package unnamed;

/**
 * 计算日出日落时间，并判断给定时刻是白天还是黑夜。
 */
public class SunTimesCalculator {
    public long sunset;
    public long sunrise;
    public int result;
    public static SunTimesCalculator instance;

    public static SunTimesCalculator getInstance() {
        if (instance == null) {
            instance = new SunTimesCalculator();
        }
        return instance;
    }

    public void calculate(long unixMilis, double latitude, double longitude) {
        double toRad = 0.01745329238474369; // 1° 对应的弧度（单精度值）
        // Elapsed days, as a float, since the fixed millisecond offset 946728000000; sunrise and
        // sunset convert back by the same offset.
        float testSunrise = (unixMilis - 946728000000l) / 86400000.0f;
        float meanAnomaly = 6.24006f + 0.01720197f * testSunrise;
        double trueLongitude = meanAnomaly + 0.03341960161924362f * Math.sin(meanAnomaly) + 0.0003490659873943f * Math.sin(2*meanAnomaly) + 0.0000052360001063f * Math.sin(3*meanAnomaly) + 1.796593063 + Math.PI;
        // Rounds to the nearest whole day shifted by longitude/360, so longitude 90 moves noon
        // 0.25 day earlier, then adds small corrections from the anomaly and true longitude.
        double solarNoon = Math.round(testSunrise - 0.0009f - (-longitude/360.0f)) + 0.0009f + (-longitude/360.0f) + 0.0053 * Math.sin(meanAnomaly) + (-0.0069) * Math.sin(2 * trueLongitude);
        // 0.4092797040939331：黄赤交角（弧度）
        double declinationSun = Math.asin(Math.sin(trueLongitude) * Math.sin(0.4092797040939331));
        // -0.10471975803375244：太阳位于地平线下 6°（弧度）
        double hourAngle = (Math.sin(-0.10471975803375244) - Math.sin(latitude * toRad) * Math.sin(declinationSun)) / (Math.cos(latitude * toRad) * Math.cos(declinationSun));
        // A cosine outside [-1, 1] has no acos, meaning the sun never crosses the threshold that
        // day, so both times become -1.
        if (hourAngle >= 1) {
            result = 1; // 这一天都是黑夜
            sunrise = sunset = -1;
        }
        else if (hourAngle <= -1) {
            result = 0; // 这一天都是白天
            sunrise = sunset = -1;
        } else {
            // Dividing acos by 2π turns the angle into a fraction of a day: a cosine of 0 gives
            // 0.25, placing sunrise and sunset six hours either side of solar noon.
            hourAngle = (float) (Math.acos(hourAngle) / (2 * Math.PI));
            sunset = Math.round((solarNoon + hourAngle) * 86400000) + 946728000000l;
            sunrise = Math.round((solarNoon - hourAngle) * 86400000) + 946728000000l;
            // Strict comparisons count the exact sunrise and sunset instants as night.
            if (sunrise < unixMilis && sunset > unixMilis) { result = 0; /* 白天 */ }
            else { result = 1; }
        }
    }
}
