/*
 * Groups the string resource ids of the limit messages as constants on a nested annotation type
 * kept only in source, so code reads them as LimitTexts.LimitTextIds fields.
 */
package com.m2.motusdk.core.analytics;

import com.m2.motusdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LimitTexts {
    @Retention(RetentionPolicy.SOURCE)
    @interface LimitTextIds {
        int baseLimit = R.string.mt_limit_base;
        int timeLimit = R.string.mt_limit_time;
        int pay0to8Limit = R.string.mt_limit_pay_0_8;
        int pay8to16Limit = R.string.mt_limit_pay_8_16;
        int pay16to18Limit = R.string.mt_limit_pay_16_18;
        int payOneLimit = R.string.mt_limit_pay_one;
        int payMonthLimit = R.string.mt_limit_pay_month;
    }

}
