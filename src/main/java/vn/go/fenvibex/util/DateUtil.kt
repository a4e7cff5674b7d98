/*
 * Converts between solar dates (Gregorian or Julian) and lunar dates, and labels years, months,
 * days and hours with names from the stem and branch tables. Date conversion runs through Julian
 * day numbers: jdFromDate feeds a lunation estimate, getNewMoonDay and getSunLongitudeOfDay find
 * new moons and the sun's 30-degree sector, getNewMoonOfMonth anchors each year on lunar month 11,
 * getLeapMonthOffset finds the leap month, and jdToDate turns a day number back into a date. Day
 * labels instead count days from 1 January 2021 with SimpleDateFormat and step through the tables
 * from that day's entries, Kỷ and Dậu. Hour type, good-hour lists and hour labels are all built on
 * the day label, and every call recomputes from its arguments.
 */
package vn.go.fenvibex.util

import app.resource.DrawableIds
import vn.go.fenvibex.model.ItemZodiacHour
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {

    //Danh sách can của Ngày, Tháng, Năm
    private val heavenlyStems =
        arrayOf("Canh", "Tân", "Nhâm", "Quý", "Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ")

    //Danh sách chi của Ngày, Tháng, Năm
    private val earthlyBranches = arrayOf("Thân", "Dậu", "Tuất", "Hợi", "Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi")

    /**
     * Codes returned by getHourType; the public getters below expose them so callers can compare
     * results against them instead of raw numbers.
     */
    private val typeNeutral = 1
    private val typeFavorable = 2
    private val typeUnfavorable = 3

    fun getTypeFavorable(): Int {
        return typeFavorable
    }

    fun getTypeUnfavorable(): Int {
        return typeUnfavorable
    }

    fun getTypeNeutral(): Int {
        return typeNeutral
    }

    /**
     * Classifies one of twelve hour slots for a date by looking up the date's branch and testing
     * it against two lists of four branches per slot; slots n and n + 6 share lists, so hourIndex
     * 1 and 7 always agree.
     */
    fun getHourType(hourIndex: Int, solarDay: Int, solarMonth: Int, solarYear: Int): Int {
        val dayChi = getDayBranch( day = solarDay, month = solarMonth, year = solarYear)

        // The clash test runs first; no branch is in both lists of a slot.
        if (isInClashGroup(hourIndex, dayChi))
            return typeFavorable

        if (isInHarmonyGroup(hourIndex, dayChi))
            return typeUnfavorable

        // Reached when neither list holds the branch or when hourIndex is outside 1..12.
        return typeNeutral
    }

    /**
     * Only indexes 1 to 12 match; any other value returns false, which getHourType turns into the
     * neutral code.
     */
    private fun isInHarmonyGroup(hourIndex: Int, dayChi: String): Boolean {
        when (hourIndex) {
            1, 7 -> return listOf("Ngọ", "Mão", "Hợi", "Dậu").contains(dayChi)
            2, 8 -> return listOf("Thân", "Tỵ", "Sửu", "Hợi").contains(dayChi)
            3, 9 -> return listOf("Tuất", "Mùi", "Sửu", "Mão").contains(dayChi)
            4, 10 -> return listOf("Tý", "Dậu", "Tỵ", "Mão").contains(dayChi)
            5, 11 -> return listOf("Dần", "Hợi", "Mùi", "Tỵ").contains(dayChi)
            6, 12 -> return listOf("Thìn", "Sửu", "Dậu", "Mùi").contains(dayChi)
            else -> return false
        }
    }

    /**
     * Lists are compared by exact string equality with the value getDayBranch returns, so their
     * spelling must match the earthlyBranches entries.
     */
    private fun isInClashGroup(hourIndex: Int, dayChi: String): Boolean {
        when (hourIndex) {
            1, 7 -> return listOf("Tý", "Sửu", "Tỵ", "Mùi").contains(dayChi)
            2, 8 -> return listOf("Dần", "Mão", "Mùi", "Dậu").contains(dayChi)
            3, 9 -> return listOf("Thìn", "Tỵ", "Dậu", "Hợi").contains(dayChi)
            4, 10 -> return listOf("Ngọ", "Mùi", "Sửu", "Hợi").contains(dayChi)
            5, 11 -> return listOf("Thân", "Dậu", "Sửu", "Mão").contains(dayChi)
            6, 12 -> return listOf("Tuất", "Hợi", "Mão", "Tỵ").contains(dayChi)
            else -> return false
        }
    }

    /**
     * Lấy thứ trong Tuần
     * @param weekday day of week, 1 is Sunday
     */
    fun getWeekdayName(weekday: Int): String {
        // Uses the same numbering as java.util.Calendar's DAY_OF_WEEK, 1 for Sunday through 7 for
        // Saturday; any other value gives an empty string.
        return when (weekday) {
            1 -> "Chủ Nhật"
            2 -> "Thứ Hai"
            3 -> "Thứ Ba"
            4 -> "Thứ Tư"
            5 -> "Thứ Năm"
            6 -> "Thứ Sáu"
            7 -> "Thứ Bảy"
            else -> ""
        }
    }

    /**
     * Lấy Giờ Hoàng đạo của Ngày
     * @param day is day
     * @param month is month
     * @param year is year
     * @return Giờ Hoàng đạo
     */
    fun getZodiacHours(
        day: Int,
        month: Int,
        year: Int
    ): ArrayList<ItemZodiacHour> {
        // A fresh list is built on every call; nothing is shared between calls.
        val zodiacHoursAll = arrayListOf<ItemZodiacHour>()
        val daysSince2021 = daysSince2021(day, month, year)
        // The count is passed positionally, so it binds to getDayBranch's first parameter and that
        // method skips its own date parsing.
        val canChi = getDayBranch(daysSince2021)

        // Branches six apart share a case, and each case adds six entries in clock order, each
        // with an icon id, the hour's branch name and its span. For 1 January 2021 the count is 0,
        // the branch is Dậu, and the list is Tý, Dần, Mão, Ngọ, Mùi and Dậu.
        when (canChi) {
            "Tý", "Ngọ" -> {
                zodiacHoursAll.add(
                    ItemZodiacHour(DrawableIds.ic_ty,
                        "Tý",
                        "23-1h")
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(DrawableIds.ic_suu,
                        "Sửu",
                        "1-3h")
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(DrawableIds.ic_mao,
                        "Mão",
                        "5-7h")
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_ngo,
                        "Ngọ",
                        "11-13h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_than,
                        "Thân",
                        "15-17h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_dau,
                        "Dậu",
                        "17-19h"
                    )
                )
            }
            "Dần", "Thân" -> {
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_ty,
                        "Tý",
                        "23-1h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_suu,
                        "Sửu",
                        "1-3h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_thin,
                        "Thìn",
                        "7-9h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_tyj,
                        "Tỵ",
                        "9-11h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_mui,
                        "Mùi",
                        "13-15h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_tuat,
                        "Tuất",
                        "19-21h"
                    )
                )
            }
            "Mão", "Dậu" -> {
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_ty,
                        "Tý",
                        "23-1h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_dan,
                        "Dần",
                        "3-5h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_mao,
                        "Mão",
                        "5-7h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_ngo,
                        "Ngọ",
                        "11-13h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_mui,
                        "Mùi",
                        "13-15h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_dau,
                        "Dậu",
                        "17-19h"
                    )
                )
            }
            "Sửu", "Mùi" -> {
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_dan,
                        "Dần",
                        "3-5h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_mao,
                        "Mão",
                        "5-7h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_tyj,
                        "Tỵ",
                        "9-11h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_than,
                        "Thân",
                        "15-17h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_tuat,
                        "Tuất",
                        "19-21h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_hoi,
                        "Hợi",
                        "21-23h"
                    )
                )
            }
            "Tỵ", "Hợi" -> {
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_suu,
                        "Sửu",
                        "1-3h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_thin,
                        "Thìn",
                        "7-9h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_ngo,
                        "Ngọ",
                        "11-13h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_mui,
                        "Mùi",
                        "13-15h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_tuat,
                        "Tuất",
                        "19-21h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_hoi,
                        "Hợi",
                        "21-23h"
                    )
                )
            }
            "Thìn", "Tuất" -> {
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_dan,
                        "Dần",
                        "3-5h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_thin,
                        "Thìn",
                        "7-9h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_tyj,
                        "Tỵ",
                        "9-11h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_than,
                        "Thân",
                        "15-17h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_dau,
                        "Dậu",
                        "17-19h"
                    )
                )
                zodiacHoursAll.add(
                    ItemZodiacHour(
                        DrawableIds.ic_hoi,
                        "Hợi",
                        "21-23h"
                    )
                )
            }
            else -> {

            }
        }
        return zodiacHoursAll
    }

    /**
     *  Chuyển tham số ngày, tháng, năm dương sang số ngày Julius
     * @param dd is day
     * @param mm is month
     * @param yy is year
     * @return số ngày Julius
     */
    fun jdFromDate(dd: Int, mm: Int, yy: Int): Int {
        val a: Int
        val y: Int
        val m: Int
        val jd: Int

        // a is 1 for January and February and 0 otherwise, so the count starts the year in March
        // and puts the leap day at its end; m runs from 0 for March to 11 for February.
        a = (14 - mm) / 12
        y = yy + 4800 - a
        m = mm + 12 * a - 3
        // Worked through for 1/1/2000: a = 1, y = 6799, m = 10, so 1 + 306 + 2481635 + 1699 - 67 +
        // 16 - 32045 = 2451545.
        jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 -
                y / 100 + y / 400 - 32045
        // Results below 2299161 are recomputed without the y / 100 and y / 400 century terms,
        // treating the input as a Julian calendar date; results at or above it keep the Gregorian
        // value.
        return if (jd < 2299161) {
            // Julian calendar
            dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083
        } else jd
    }

    /**
     * converting Julian day number to day/month/year
     * @param jd is Julius day number
     */
    fun jdToDate(jd: Int): IntArray {
        var a: Int
        var b: Int
        var c: Int
        val d: Int
        val e: Int
        val m: Int
        val day: Int
        val month: Int
        val year: Int

        // Day numbers from 2299161 up are read as Gregorian, the same cutover jdFromDate uses. For
        // 2451545: a = 2483589, b = 67, c = 36465, d = 99, e = 306, m = 10, giving day 1, month 1,
        // year 2000.
        if (jd > 2299160) {  // Gregorian calendar
            a = jd + 32044
            b = (4 * a + 3) / 146097
            c = a - 146097 * b / 4
        } else {
            // With b = 0 the year gets no century term, so Julian dates use only the four-year
            // cycle.
            b = 0
            c = jd + 32082
        }
        d = (4 * c + 3) / 1461
        e = c - 1461 * d / 4
        m = (5 * e + 2) / 153
        day = e - (153 * m + 2) / 5 + 1
        // m counts from March: 0 to 9 become months 3 to 12, and 10 and 11 become months 1 and 2,
        // for which the m / 10 term on the next line adds one to the year.
        month = m + 3 - 12 * (m / 10)
        year = b * 100 + d - 4800 + m / 10
        return intArrayOf(day, month, year)
    }

    /**
     * Làm tròn xuống một số thực thành số nguyên
     * @param value is value
     */
    fun floorToInt(value: Double): Int {
        // Rounds toward negative infinity before converting, unlike toInt alone: -0.5 becomes -1,
        // not 0. Every lunation index and day number estimate in this object goes through here.
        return Math.floor(value).toInt()
    }

    /**
     * compute the time of the k-th new moon after the reference new moon,
     * measured as a Julian day
     * @param k
     * @return Double
     */
    fun getNewMoonJd(k: Int): Double {
        // Returns exactly what computeNewMoon returns; the conversion code calls this name.
        return computeNewMoon(k)
    }

    /**
     * compute the Julian day of the k-th new moon
     * @param k index of the new moon
     */
    fun computeNewMoon(k: Int): Double {
        var Jd = 0.0

        var t: Double
        var t2: Double
        var t3: Double

        var dr: Double     // degree to radian
        var Jd1: Double    // mean new moon
        var M: Double      //sun's mean anomaly
        var Mpr: Double    //moon's mean anomaly
        var F: Double      //moon's argument of latitude
        var C1: Double
        var deltaT: Double   //time diff (in day)

        // t grows by one for every 1236.85 lunations, so k = 0 gives t = 0 and negative k moves
        // earlier in time.
        t = k.toDouble() / 1236.85 // time in Julian centuries from 1900 January 0.5
        t2 = t * t                  // square for frequent use
        t3 = t2 * t                // cube for frequent use
        dr = Math.PI / 180
        // The base term is linear in k, with small t2 and t3 corrections. For k = 0 it is about
        // 2415020.76, close to the 2415021.076998695 that other methods subtract from a day number
        // before dividing by 29.530588853 to estimate k.
        Jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3
        Jd1 = Jd1 + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr)    // Mean new moon
        M = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3          // Sun's mean anomaly
        Mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3       // Moon's mean anomaly
        F = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3          // Moon's argument of latitude
        // M, Mpr and F are in degrees and go through dr before Math.sin; C1 collects the periodic
        // corrections in days.
        C1 = (0.1734 - 0.000393 * t) * Math.sin(M * dr) + 0.0021 * Math.sin(2 * dr * M)
        C1 = C1 - 0.4068 * Math.sin(Mpr * dr) + 0.0161 * Math.sin(2 * dr * Mpr) - 0.0004 * Math.sin(3 * dr * Mpr)
        //further periodic corrections
        C1 = C1 + 0.0104 * Math.sin(2 * dr * F) - 0.0051 * Math.sin(dr * (M + Mpr))
        C1 = C1 - 0.0074 * Math.sin(dr * (M - Mpr)) + 0.0004 * Math.sin(dr * (2 * F + M))
        C1 = C1 - 0.0004 * Math.sin(dr * (2 * F - M)) - 0.0006 * Math.sin(dr * (2 * F + Mpr))
        C1 = C1 + 0.0010 * Math.sin(dr * (2 * F - Mpr)) + 0.0005 * Math.sin(dr * (2 * Mpr + M))

        // deltaT uses one polynomial for t below -11 and another for the rest; the chosen value is
        // subtracted on the result line.
        if (t < -11) {
            deltaT = 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
        } else {
            deltaT = -0.000278 + 0.000265 * t + 0.000262 * t2
        }
        // The result is a fractional Julian day; getNewMoonDay shifts it by the time zone and
        // floors it to a whole day.
        Jd = Jd1 + C1 - deltaT
        return Jd
    }

    /**
     * compute the longitude of the sun at any time, in degrees
     * @param jdn
     * @return Double
     */
    fun getSunLongitude(jdn: Double): Double {
        return computeSunLongitude(jdn)
    }

    /**
     * Tính toán vị trí của mặt trời tại một thời điểm
     * @param jdn Số ngày Juliul tại thời điểm hiện tại
     */
    fun computeSunLongitude(jdn: Double): Double {
        var t: Double        // time in Julian centuries from 2000-01-01 12:00:00 GMT
        var M: Double        //mean anomaly, degree
        var L0: Double       //mean longitude, degree
        var dr: Double       // degree to radian
        var DL: Double       //equation of center correction
        var L: Double        // Lamda
        val tT2: Double
        // t is zero at Julian day 2451545.0, the value jdFromDate gives for 1 January 2000, and
        // counts centuries of 36525 days.
        t = (jdn - 2451545.0) / 36525 // Time in Julian centuries from 2000-01-01 12:00:00 GMT
        tT2 = t * t
        dr = Math.PI / 180 // degree to radian
        M = 357.52910 + 35999.05030 * t - 0.0001559 * tT2 - 0.00000048 * t * tT2 // mean anomaly, degree
        L0 = 280.46645000 + 36000.76983 * t + 0.0003032 * tT2                // mean longitude, degree
        DL = (1.914600 - 0.004817 * t - 0.000014 * tT2) * Math.sin(dr * M)
        DL = DL + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * M) + 0.000290 * Math.sin(dr * 3 * M)
        L = L0 + DL // true longitude, degree
        // Subtracting 360 times the floor maps any angle into [0, 360): 370 becomes 10 and -5
        // becomes 355. Callers divide the result by 30 to get a sector from 0 to 11.
        L = L - 360 * Math.floor(L / 360) //Normalize to [0, 360)
        return L
    }

    /**
     * convert solar date dd/mm/yyyy to the corresponding lunar date
     *
     * @param d — the solar day
     * @param m — the solar month
     * @param y — the solar year
     * @param timeZone — time zone
     * @return — the lunar date in the form of (day, month, year, leap)
     * where leap is 0 if this is a normal month, and 1 if this month is leap.
     * So if the lunar date is 27/04/1993 (Common year), the correspondent value of a will be:
     * intArrayOf(27,4,1993,0)
     */
    fun solarToLunar(d: Int, m: Int, y: Int, timeZone: Double): IntArray {
        var k: Int
        var dayNumber: Int
        var monthStart: Int
        var a11: Int
        var b11: Int
        var diff: Int
        var leapMonthDiff: Int
        var lunarDay: Int
        var lunarMonth: Int
        var lunarYear: Int
        var lunarLeap: Int
        dayNumber = jdFromDate(d, m, y)
        // k estimates the index of the new moon on or before the date, counted the same way
        // computeNewMoon counts k.
        k = floorToInt(((dayNumber - 2415021.076998695) / 29.530588853).toDouble())
        // The next new moon is tried first, and k is used instead when that one starts after the
        // date. monthStart thus ends as the latest new moon day not after dayNumber, as long as
        // the estimate is off by at most one lunation.
        monthStart = getNewMoonDay(k + 1, timeZone) //month start exactly on this day
        if (monthStart > dayNumber) {
            monthStart = getNewMoonDay(k, timeZone)
        }
        // Each conversion computes two month-11 starts: this one plus one more in the branch
        // below.
        a11 = getNewMoonOfMonth(y, timeZone)
        b11 = a11
        // When month 11 of year y starts on or after monthStart, the date lies before it, so the
        // span runs from last year's month 11 to this one and the lunar year is y. Otherwise the
        // span runs from this month 11 to next year's and the lunar year starts as y + 1.
        if (a11 >= monthStart) {
            lunarYear = y
            a11 = getNewMoonOfMonth(y - 1, timeZone)
        } else {
            lunarYear = y + 1
            b11 = getNewMoonOfMonth(y + 1, timeZone)
        }

        // The new moon day itself is lunar day 1.
        lunarDay = dayNumber - monthStart + 1
        // months elapsed since the start of lunar month 11
        diff = floorToInt(((monthStart - a11) / 29).toDouble())
        lunarLeap = 0
        // Without a leap month, diff 0 is month 11, diff 1 is month 12, and diff 2 is 13, which
        // wraps to 1 below.
        lunarMonth = diff + 11
        // A span over 365 days holds 13 lunations, one of them the leap month. With leapMonthDiff
        // = 3, diff 2 gives month 1, diff 3 gives month 1 again with lunarLeap = 1, and diff 4
        // gives month 2.
        if (b11 - a11 > 365) {
            leapMonthDiff = getLeapMonthOffset(a11, timeZone)
            if (diff >= leapMonthDiff) {
                lunarMonth = diff + 10
                if (diff == leapMonthDiff) {
                    lunarLeap = 1
                }
            }
        }
        if (lunarMonth > 12) {
            lunarMonth -= 12
        }
        // Months 11 and 12 that fall in the first lunations of the span belong to the earlier year
        // number. A date just after the month 11 start of solar 2020 begins with lunarYear 2021
        // and ends as 2020.
        if (lunarMonth >= 11 && diff < 4) {
            lunarYear -= 1
        }
        return intArrayOf(lunarDay, lunarMonth, lunarYear, lunarLeap)
    }

    /**
     * convert solar date dd/mm/yyyy to the corresponding lunar date(GMT+7)
     *
     * @param d — the solar day
     * @param m — the solar month
     * @param y — the solar year
     * @return — the lunar date in the form of (day, month, year, leap)
     * where leap is 0 if this is a normal month, and 1 if this month is leap.
     * So if the lunar date is 27/04/1993 (Common year), the correspondent value of a will be:
     * intArrayOf(27,4,1993,0)
     */
    fun solarToLunarDefault(d: Int, m: Int, y: Int): IntArray {
        // Fixes the time zone at 7 hours ahead of UT, so new moons are assigned to days by that
        // zone's midnight.
        return solarToLunar(d, m, y, 7.0)
    }

    /**
     * convert a lunar date to the corresponding solar date
     *
     * @param lunarDay,
     * lunarMonth,
     * lunarYear,
     * lunarLeap       — a lunar date, in the form (day, month, year, 0) for normal month
     * or (day, month, year, 1) for leap month.
     * @param timeZone  — time zone
     * @return          — the corresponding solar date as an IntArray of the form [d, m, y]
     */
    fun lunarToSolar(lunarDay: Int, lunarMonth: Int, lunarYear: Int, lunarLeap: Int, timeZone: Double): IntArray {
        var k: Int
        var a11: Int
        var b11: Int
        var leapOff: Int
        var leapMonth: Int
        var monthStart: Int
        // Months 1 to 10 follow the month 11 that starts in the previous solar year, so a11 comes
        // from that year; months 11 and 12 count from the month 11 of lunarYear itself.
        if (lunarMonth < 11) {
            a11 = getNewMoonOfMonth(lunarYear - 1, timeZone)
            b11 = getNewMoonOfMonth(lunarYear, timeZone)
        } else {
            a11 = getNewMoonOfMonth(lunarYear, timeZone)
            b11 = getNewMoonOfMonth(lunarYear + 1, timeZone)
        }

        // Adding 0.5 before flooring rounds to the nearest index, because a11 is a new moon day
        // whose index is close to a whole number.
        k = floorToInt((((a11 - 2415021.076998695) / 29.530588853) + 0.5).toDouble())
        // offset counts months after month 11: 11 gives 0, 12 gives 1, 1 gives 2 after the wrap,
        // and 10 gives 11.
        var offset = lunarMonth - 11
        if (offset < 0) {
            offset += 12
        }
        // a lunar year with a leap month
        if (b11 - a11 > 365) {
            leapOff = getLeapMonthOffset(a11, timeZone)
            // Reverses the month mapping: offset 3 gives month 1, and offset 1 gives -1, which
            // wraps to 11.
            leapMonth = leapOff - 2
            if (leapMonth < 0) {
                leapMonth += 12
            }
            // A leap flag on a month that is not the leap month prints a message and returns
            // 0/0/0, which callers can detect by the zero month. In a year without a leap month
            // this block is skipped and the flag has no effect.
            if (lunarLeap != 0 && lunarMonth != leapMonth) {
                println("Invalid input!")
                return intArrayOf(0, 0, 0)
            } else if (lunarLeap != 0 || offset >= leapOff) {
                // The leap month and every month at or after its offset move one lunation later.
                // With leapOff 3, normal month 1 stays at offset 2, leap month 1 moves to 3, and
                // month 2 moves from 3 to 4.
                offset += 1
            }
        }
        monthStart = getNewMoonDay(k + offset, timeZone)
        // lunarDay is added to the first day of the month, so day 1 is the new moon day itself.
        return jdToDate(monthStart + lunarDay - 1)

    }

    /**
     * convert a lunar date (normal month) to the corresponding solar date(GMT+7)
     *
     * @param lunarDay — the lunar day
     * @param lunarMonth — the lunar month
     * @param lunarYear — the lunar year
     * @return — the corresponding solar date as an IntArray of the form [d, m, y]
     */
    fun lunarToSolarDefault(lunarDay: Int, lunarMonth: Int, lunarYear: Int): IntArray {
        // Always a normal month (leap flag 0) in the zone 7 hours ahead of UT; leap months need
        // lunarToSolar directly.
        return lunarToSolar(lunarDay, lunarMonth, lunarYear, 0, 7.0)
    }

    private fun daysSince2021(day: Int, month: Int, year: Int): Int {

        // SimpleDateFormat parses leniently by default, so single-digit fields such as 1/1/2021
        // are accepted and out-of-range days roll over into later months. Both dates are read in
        // the default time zone, and input that does not parse throws ParseException.
        val f: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val start = f.parse("1/1/2021")
        val end = f.parse("$day/$month/$year")

        // The millisecond difference is divided by 86,400,000 and rounded to the nearest day, so a
        // daylight saving hour does not change it: 1/1/2021 gives 0, 2/1/2021 gives 1 and
        // 31/12/2020 gives -1.
        return Math.round((end!!.time - start!!.time) / (1000.0 * 60 * 60 * 24)).toInt()
    }

    /**
     * Compute the (integral) Julian day of the day containing the k-th new moon.
     * @param k
     * @param timeZone
     * @return Int
     */
    fun getNewMoonDay(k: Int, timeZone: Double): Int {
        // A Julian day begins at noon UT, so adding 0.5 moves the boundary to midnight UT and
        // timeZone / 24 moves it to midnight in the zone. A new moon at 2451545.3 with timeZone 7
        // becomes 2451546.09, which is day 2451546.
        return floorToInt((getNewMoonJd(k) + 0.5 + timeZone / 24).toDouble())
    }

    /**
     * Find the offset of the leap month after the lunar month 11 starting on day a11
     * @param a11 Julian day of the start of lunar month 11
     * @param timeZone
     * @return Int
     */
    fun getLeapMonthOffset(a11: Int, timeZone: Double): Int {
        var k: Int
        var last: Int
        var i: Int
        var arc: Int
        // k is the rounded lunation index of month 11's new moon, computed as in lunarToSolar.
        k = floorToInt((((a11 - 2415021.076998695) / 29.530588853) + 0.5).toDouble())
        last = 0
        i = 1 // We start with the month following lunar month 11
        // arc is the 30-degree sector, 0 to 11, of the sun's longitude at the start of the new
        // moon day of each following month.
        arc = floorToInt(getSunLongitudeOfDay(getNewMoonDay(k + i, timeZone), timeZone) / 30)
        while (true) {
            last = arc
            i++
            arc = floorToInt(getSunLongitudeOfDay(getNewMoonDay(k + i, timeZone), timeZone) / 30)
            // Stops at the first month that starts in the same sector as the month before, so the
            // month before crossed no sector boundary, or once i reaches 14. With sectors 9, 10,
            // 10 for i = 1, 2, 3, the loop breaks at i = 3 and the method returns 2.
            if (arc == last || i >= 14) {
                break
            }
        }
        // At most 13; solarToLunar compares diff with this value and lunarToSolar turns it into a
        // month number.
        return i - 1
    }

    /**
     * Compute the Julian day of the start of lunar month 11 (the month containing the winter solstice) of the given year
     * @param k the solar year
     * @param timeZone
     * @return Int
     */
    fun getNewMoonOfMonth(k: Int, timeZone: Double): Int {

        var monthStart: Int
        var dayNumberJd: Int
        var solarYear: Int

        // The parameter k is the solar year; the local k declared below shadows it with a lunation
        // index.
        solarYear = k

        dayNumberJd = jdFromDate(31, 12, solarYear)            //dayNumber of the 31st of December of solarYear

            // The floor gives the index of the new moon on or just before 31 December.
            var k = floorToInt(((dayNumberJd - 2415021.076998695) / 29.530588853).toDouble())
            monthStart = getNewMoonDay(k, timeZone)

            // A sector of 9 or more means the sun has reached 270 degrees or more by that new
            // moon, so the month holding the solstice began one lunation earlier and k - 1 is
            // used.
            if (floorToInt((getSunLongitudeOfDay(monthStart, timeZone) / 30).toDouble()) >= 9) {
                monthStart = getNewMoonDay(k - 1, timeZone)
            }
        return monthStart

    }

    fun getSunLongitudeOfDay(jdn: Int, timeZone: Double) : Double {
        // Subtracting 0.5 for the noon start and then timeZone / 24 turns the whole day number
        // into local midnight in UT, so the longitude is taken at the start of that local day.
        return getSunLongitude(jdn - 0.5 - timeZone / 24)
    }

    /**
     * heavenlyStems begins with Canh so that the index equals the year's last decimal digit: 2024
     * gives index 4, Giáp, and 2021 gives 1, Tân. The digit is taken from the string, so a
     * negative year uses its last digit without the sign.
     */
    private fun getYearStem(year: Int) =
        heavenlyStems[year.toString().substring(year.toString().length - 1).toInt()]

    //Lấy Can-Chi của Tháng đang xét dựa vào Tháng và Năm hiện tại
    fun getMonthCanChi(month: Int, year: Int): String {
        var tmp: String = ""
        // Month 1 maps to Dần and each later month to the next branch, ending at Sửu for month 12;
        // values outside 1..12 leave the branch empty.
        when (month) {
            1 -> tmp = "Dần"
            2 -> tmp = "Mão"
            3 -> tmp = "Thìn"
            4 -> tmp = "Tỵ"
            5 -> tmp = "Ngọ"
            6 -> tmp = "Mùi"
            7 -> tmp = "Thân"
            8 -> tmp = "Dậu"
            9 -> tmp = "Tuất"
            10 -> tmp = "Hợi"
            11 -> tmp = "Tý"
            12 -> tmp = "Sửu"
        }

        // The year stem picks the stem of month 1, and stems five apart share it: Giáp and Kỷ
        // years both start at Bính.
        val canOfYear = getYearStem(year)
        var firstCan = ""

        // can of the first month of the year
        when (canOfYear) {
            "Giáp" -> firstCan = "Bính"
            "Kỷ" -> firstCan = "Bính"
            "Ất" -> firstCan = "Mậu"
            "Canh" -> firstCan = "Mậu"
            "Tân" -> firstCan = "Canh"
            "Đinh" -> firstCan = "Nhâm"
            "Bính" -> firstCan = "Canh"
            "Mậu" -> firstCan = "Giáp"
            "Quý" -> firstCan = "Giáp"
            "Nhâm" -> firstCan = "Nhâm"
        }

        // chis is the index of month 1's stem plus the months elapsed. For 2024, Giáp gives Bính
        // at index 6, so month 1 is Bính Dần, and month 5 gives 10, which wraps to 0, Canh, for
        // Canh Ngọ.
        var chis = heavenlyStems.indexOf(firstCan)
        chis += (month - 1)

        val can: String
        // Values from 10 up wrap by remainder. Zero, as for month 1 of a Tân or Bính year whose
        // first stem Canh sits at index 0, and negatives from months below 1 both give index 0.
        if (chis >= heavenlyStems.size) {
            can = heavenlyStems[chis % heavenlyStems.size]
        } else if(chis <= 0) {
            can = heavenlyStems[0]
        } else {
            can = heavenlyStems[chis]
        }

        return "$can $tmp"
    }

    //Lấy Can-Chi của Năm đang xét dựa vào Năm hiện tại
    fun getYearCanChi(year: Int): String {
        val yearCan = getYearStem(year)
        var yearChi = ""
        // Follows the earthlyBranches order with 0 at Thân: 2024 % 12 is 8, so 2024 is Giáp Thìn.
        // A negative year gives a negative remainder, matches no case, and leaves the branch
        // empty.
        when (year % 12) {
            0 -> yearChi = "Thân"
            1 -> yearChi = "Dậu"
            2 -> yearChi = "Tuất"
            3 -> yearChi = "Hợi"
            4 -> yearChi = "Tý"
            5 -> yearChi = "Sửu"
            6 -> yearChi = "Dần"
            7 -> yearChi = "Mão"
            8 -> yearChi = "Thìn"
            9 -> yearChi = "Tỵ"
            10 -> yearChi = "Ngọ"
            11 -> yearChi = "Mùi"
        }

        return "$yearCan $yearChi"
    }

    /**
     * Lấy số ngày của Tháng đang xét dựa vào Tháng hiện tại.
     * @param month is month current
     * @param year is year current
     * @return Số ngày trong Tháng
     */
    fun getDaysInMonth(month: Int, year: Int): Int {
        var days = 0
        when (month) {
            1, 3, 5, 7, 8, 10, 12 -> days = 31
            4, 6, 9, 11 -> days = 30
            else -> {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, so 1900
                // gives 28 and 2000 gives 29. Every month number not listed above, not only 2,
                // reaches this branch.
                days = if (year % 4 == 0 && !(year % 100 == 0) || year % 400 == 0) {
                    29
                } else {
                    28
                }
            }
        }
        return days
    }

    /**
     * Lấy Can-Chi của Giờ dựa vào Ngày hiện tại
     * @param rHour is hour of the day
     * @param solarDay is day current
     * @param solarMonth is month current
     * @param solarYear is year current
     * @return Can-Chi
     */
    fun getHourCanChi(
        rHour: Int,
        solarDay: Int,
        solarMonth: Int,
        solarYear: Int
    ): String {
        var canChiOfHour = ""

        // The five tables run on from one another through the sixty-pair cycle; each starts at Tý
        // two stems after the previous table's Tý: Giáp, Bính, Mậu, Canh, Nhâm.
        val canChiHour0 = listOf(
            "Giáp Tý",
            "Ất Sửu",
            "Bính Dần",
            "Đinh Mão",
            "Mậu Thìn",
            "Kỷ Tỵ",
            "Canh Ngọ",
            "Tân Mùi",
            "Nhâm Thân",
            "Quý Dậu",
            "Giáp Tuất",
            "Ất Hợi"
        )
        val canChiHour1 = listOf(
            "Bính Tý",
            "Đinh Sửu",
            "Mậu Dần",
            "Kỷ Mão",
            "Canh Thìn",
            "Tân Tỵ",
            "Nhâm Ngọ",
            "Quý Mùi",
            "Giáp Thân",
            "Ất Dậu",
            "Bính Tuất",
            "Đinh Hợi"
        )
        val canChiHour2 = listOf(
            "Mậu Tý",
            "Kỷ Sửu",
            "Canh Dần",
            "Tân Mão",
            "Nhâm Thìn",
            "Quý Tỵ",
            "Giáp Ngọ",
            "Ất Mùi",
            "Bính Thân",
            "Đinh Dậu",
            "Mậu Tuất",
            "Kỷ Hợi"
        )
        val canChiHour3 = listOf(
            "Canh Tý",
            "Tân Sửu",
            "Nhâm Dần",
            "Quý Mão",
            "Giáp Thìn",
            "Ất Tỵ",
            "Bính Ngọ",
            "Đinh Mùi",
            "Mậu Thân",
            "Kỷ Dậu",
            "Canh Tuất",
            "Tân Hợi"
        )
        val canChiHour4 = listOf(
            "Nhâm Tý",
            "Quý Sửu",
            "Giáp Dần",
            "Ất Mão",
            "Bính Thìn",
            "Đinh Tỵ",
            "Mậu Ngọ",
            "Kỷ Mùi",
            "Canh Thân",
            "Tân Dậu",
            "Nhâm Tuất",
            "Quý Hợi"
        )

        // Two-hour slots begin at odd hours, so 23 and 0 share slot 0 (Tý), 1 and 2 share slot 1,
        // and 21 and 22 fall in slot 11. Hours outside 0..23 give -1 and an empty result.
        val hIndex = when (rHour) {
            0, 23 -> 0
            1, 2 -> 1
            3, 4 -> 2
            5, 6 -> 3
            7, 8 -> 4
            9, 10 -> 5
            11, 12 -> 6
            13, 14 -> 7
            15, 16 -> 8
            17, 18 -> 9
            19, 20 -> 10
            21, 22 -> 11
            else -> -1
        }
        if (hIndex == -1) return canChiOfHour

        // Day stems five apart share a table. On 1 January 2021, a Kỷ day, hours 23 and 0 both
        // give Giáp Tý and hour 13 gives Tân Mùi; hour 23 uses the given date's stem, not the next
        // day's.
        return when (getDayStem(day = solarDay, month = solarMonth, year = solarYear)) {
            "Giáp", "Kỷ" -> {
                canChiHour0[hIndex]
            }

            "Ất", "Canh" -> {
                canChiHour1[hIndex]
            }

            "Bính", "Tân" -> {
                canChiHour2[hIndex]
            }

            "Đinh", "Nhâm" -> {
                canChiHour3[hIndex]
            }

            "Mậu", "Quý" -> {
                canChiHour4[hIndex]
            }
            else -> {
                canChiOfHour
            }
        }
    }

    /**
     * Takes either a ready day count or a full date; with neither, or with part of the date
     * missing, it returns an empty string. The stem is found by stepping from Kỷ, the stem of 1
     * January 2021, by the day count modulo 10.
     */
    private fun getDayStem(daysSince1_1_2021:Int?=null, day: Int? = null, month: Int? = null, year: Int? = null): String {
        val w = heavenlyStems.indexOf("Kỷ") //Kỷ
        var daysSince1_1_2021 = daysSince1_1_2021

        if (daysSince1_1_2021 == null && day != null && month != null && year != null) {
            val f: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val start = f.parse("1/1/2021")
            val end = f.parse("$day/$month/$year")

            daysSince1_1_2021 =
                Math.round((end!!.time - start!!.time) / (1000.0 * 60 * 60 * 24)).toInt()
        }

        if (daysSince1_1_2021 == null) {
            return ""
        } else {
            // w0 is the index before wrapping, with w = 9 for Kỷ; the branches below bring it into
            // 0..9 as a true modulo, also for negative counts.
            val w0 = daysSince1_1_2021 + w
            val w1: Int

            // 2 January 2021 gives 1 + 9 = 10, which wraps to index 0, Canh.
            if (w0 >= heavenlyStems.size) {
                w1 = w0 % heavenlyStems.size
                return heavenlyStems[w1]
            }

            // w0 is negative only for counts below -9. With w1 = -w0, every path returns (10 - w1
            // mod 10) mod 10: a count of -12 gives w1 = 3 and index 7, Đinh; -25 gives w1 = 16,
            // remainder 6, index 4, Giáp; w1 = 10 gives 0.
            if (w0 < 0) {
                w1 = w0 * -1
                if (w1 < w) {
                    return heavenlyStems[heavenlyStems.size - w1]
                }

                if (w1 > heavenlyStems.size) {
                    val rem = w1 % heavenlyStems.size
                    if (rem == 0) {
                        return heavenlyStems[0]
                    } else {
                        return heavenlyStems[heavenlyStems.size - rem]
                    }
                } else {
                    return if (w1 < w) {
                        heavenlyStems[w1]
                    } else {
                        heavenlyStems[heavenlyStems.size - w1]
                    }
                }
            } else {
                // Counts from -9 to 0 index directly: -3 gives index 6, Bính.
                return heavenlyStems[w0]
            }
        }
    }

    /**
     * Works like getDayStem over twelve branches, starting from Dậu at index 1 for 1 January 2021.
     */
    private fun getDayBranch(daysSince1_1_2021:Int?=null, day: Int? = null, month: Int? = null, year: Int? = null): String {

        val w = earthlyBranches.indexOf("Dậu") //Dậu
        var daysSince1_1_2021 = daysSince1_1_2021

        if (daysSince1_1_2021 == null && day != null && month != null && year != null) {
            val f: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val start = f.parse("1/1/2021")
            val end = f.parse("$day/$month/$year")

            daysSince1_1_2021 =
                Math.round((end!!.time - start!!.time) / (1000.0 * 60 * 60 * 24)).toInt()
        }

        if (daysSince1_1_2021 == null) {
            return ""
        } else {
            // 12 January 2021 gives 11 + 1 = 12, which wraps to index 0, Thân.
            val w0 = daysSince1_1_2021 + w
            val w1: Int

            if (w0 >= earthlyBranches.size) {
                w1 = w0 % earthlyBranches.size
                return earthlyBranches[w1]
            }

            // Each path yields the true remainder modulo 12: a count of -5 gives w1 = 4 and index
            // 8, Thìn; w1 = 12 gives 0; w1 = 15 gives remainder 3 and index 9, Tỵ.
            if (w0 < 0) {
                w1 = w0 * -1
                if (w1 < w) {
                    return earthlyBranches[w1]
                }

                if (w1 > earthlyBranches.size) {
                    val rem = w1 % earthlyBranches.size
                    if (rem == 0) {
                        return earthlyBranches[0]
                    } else {
                        return earthlyBranches[earthlyBranches.size - rem]
                    }
                } else {
                    return if (w1 < w) {
                        earthlyBranches[w1]
                    } else {
                        earthlyBranches[earthlyBranches.size - w1]
                    }
                }
            } else {
                return earthlyBranches[w0]
            }
        }
    }

    /**
     * Parses the date once and gives the same count to getDayStem and getDayBranch, so both halves
     * come from one day number.
     */
    fun getDayCanChi(day: Int, month: Int, year: Int): String {

        val f: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val start = f.parse("1/1/2021")
        val end = f.parse("$day/$month/$year")

        val daysSince1_1_2021 =
            Math.round((end!!.time - start!!.time) / (1000.0 * 60 * 60 * 24)).toInt()

        val theHeavenlyStem = getDayStem(daysSince1_1_2021)
        val earthlyBranch = getDayBranch(daysSince1_1_2021)

        // 1 January 2021 gives Kỷ Dậu and the next day gives Canh Tuất, since both cycles advance
        // one step per day.
        return "$theHeavenlyStem $earthlyBranch"
    }

}
