/*
 * Validates 18-character identity numbers by overall pattern, embedded birth date and check
 * character. It also reads the sex digit and converts the birth date to epoch milliseconds for an
 * under-18 test. isValidBirthDate and isValidChecksum index the string directly, so they need at
 * least 14 and 18 characters respectively. getBirthdayMillis and isFemale run the format check
 * first.
 */
package app.time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 身份证信息验证
 */
internal object IdCardUtils {

    /**
     * 验证是否为有效的日期
     */
    fun isValidBirthDate(IDCardNo: String): Boolean {
        val birthdayStr = IDCardNo.substring(6, 14)
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            val date = sdf.parse(birthdayStr)?: return false
            if (date.after(Date())) {
                return false // 不可能来自未来
            }
            // The lenient parser rolls an impossible day, such as the 30th of February, into
            // March. Formatting the parsed date back and comparing it rejects such input.
            sdf.format(date) == birthdayStr
        } catch (e: ParseException) {
            false
        }
    }

    /**
     * 验证18位身份证校验位的有效性
     */
    fun isValidChecksum(IDCardNo: String): Boolean {
        val factorArray = arrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val checkCodeArray = arrayOf(1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2)
        var sum = 0
        for (i in 0..16) {
            try {
                sum += factorArray[i] * IDCardNo[i].toString().toInt()
            } catch (ignored: NumberFormatException) {
                return false
            }
        }
        // Example: a weighted sum of 13 gives index 2, whose code 10 means the last character must
        // be X.
        val checkCodeIndex = sum % 11
        // 尾号为x的身份证，校验码应为10
        val tailChar = IDCardNo[17]
        if (tailChar == 'x' || tailChar == 'X') {
            if (checkCodeArray[checkCodeIndex] != 10) {
                return false
            }
        } else try {
            if (IDCardNo[17].toString().toInt() != checkCodeArray[checkCodeIndex]) {
                return false
            }
        } catch (ignored: NumberFormatException) {
            return false
        }
        return true
    }

    /**
     * 判断是否符合身份证编码格式的规则
     */
    fun matchesIdFormat(IDCardNo: String): Boolean =
        Regex("^[1-9]\\d{5}(19\\d{2}|20[0-3]\\d)((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")
            .matches(IDCardNo)

    /**
     * 获取生日对应的时间戳毫秒时间。
     * 号码格式不符或生日无法解析时返回null。
     */
    fun getBirthdayMillis(IDCardNo: String): Long? {
        // The format check guarantees exactly 18 characters before the substring is taken.
        if (!matchesIdFormat(IDCardNo)) return null
        val birthdayStr = IDCardNo.substring(6, 14)
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            val date = sdf.parse(birthdayStr)
            date?: return null
            // Midnight of the birth date in the device's default time zone.
            date.time
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * 对身份证号码判断是否为女性。
     * 返回超出身份证编码验证的结果null
     * @return 若为女性，则true; 若结果不为null且不是女性，则false; 若为null，则表示原始编码即有问题
     */
    fun isFemale(IDCardNo: String): Boolean? {
        if (!matchesIdFormat(IDCardNo)) {
            return null
        }
        // An even 17th digit gives true; the format check above guarantees this character is a
        // digit.
        return IDCardNo[16].toString().toInt() % 2 == 0
    }

    /**
     * 判断年龄是否小于18岁（time为毫秒时间戳）
     */
    fun isAdult(birthdayTime: Long): Boolean {
        val instance = Calendar.getInstance()
        instance.time = Date(birthdayTime)
        instance.add(Calendar.YEAR, 18)
        // True while the birthday plus 18 years is still after now, that is, while the person is
        // under 18.
        return instance.time.after(Date())
    }
}
