/*
 * Turns a server return code, given as a string, into a short toast. Every listed code shows its
 * own fixed string resource, and the msg argument is used only when no case matches. Success and
 * failure codes share one switch and the method returns nothing, so callers must inspect the code
 * themselves to decide what to do next. The toasts are created directly with Toast, not through
 * ToastUtil, so they skip its foreground check and never cancel a previous toast.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.widget.Toast;

import com.sylalix.sbs.electrombile.R;

/*
 * * 返回码相关
 * */
public class RetuirnCodeUtils {
    /*
     * 根据返回码 解析提示框
     * @param msg 返回的提示语
     *
     * */
    public static void show(Context context, String codeStr, String msg) {
        // A switch on a String throws NullPointerException for a null codeStr. Matching is exact
        // text equality, so "0200" or " 200" falls through to default.
        switch (codeStr) {
            // Code "200" shows the purchase_success text, whatever request produced it.
            case "200":
                Toast.makeText(context, context.getString(R.string.purchase_success), Toast.LENGTH_SHORT).show();
                break;
            // Codes 1000 and 1001 are placed among the 2xxx codes; case order has no effect
            // because each case is matched by equality alone.
            case "1000":
                Toast.makeText(context, context.getString(R.string.user_register_success), Toast.LENGTH_SHORT).show();
                break;
            // Codes 2000 through 2017 each have their own string; 2018 and 2019 have no case and
            // reach default with the server's msg.
            case "2000":
                Toast.makeText(context, context.getString(R.string.the_user_does_not_exist), Toast.LENGTH_SHORT).show();
                break;
            case "1001":
                Toast.makeText(context, context.getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                break;
            case "2001":
                Toast.makeText(context, context.getString(R.string.username_empty), Toast.LENGTH_SHORT).show();
                break;
            case "2002":
                Toast.makeText(context, context.getString(R.string.mobile_phone_format_error), Toast.LENGTH_SHORT).show();
                break;
            case "2003":
                Toast.makeText(context, context.getString(R.string.user_has_already_existed), Toast.LENGTH_SHORT).show();
                break;
            case "2004":
                Toast.makeText(context, context.getString(R.string.password_is_empty), Toast.LENGTH_SHORT).show();
                break;
            case "2005":
                Toast.makeText(context, context.getString(R.string.password_composition_error), Toast.LENGTH_SHORT).show();
                break;
            case "2006":
                Toast.makeText(context, context.getString(R.string.two_passwords_incompatible), Toast.LENGTH_SHORT).show();
                break;
            case "2007":
                Toast.makeText(context, context.getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                break;
            case "2008":
                Toast.makeText(context, context.getString(R.string.email_format_error), Toast.LENGTH_SHORT).show();
                break;
            case "2009":
                Toast.makeText(context, context.getString(R.string.name_is_empty), Toast.LENGTH_SHORT).show();
                break;
            case "2010":
                Toast.makeText(context, context.getString(R.string.sex_unselected), Toast.LENGTH_SHORT).show();
                break;
            case "2011":
                Toast.makeText(context, context.getString(R.string.nickname_is_empty), Toast.LENGTH_SHORT).show();
                break;
            case "2012":
                Toast.makeText(context, context.getString(R.string.name_format_incorrect), Toast.LENGTH_SHORT).show();
                break;
            case "2013":
                Toast.makeText(context, context.getString(R.string.qq_wechat_email), Toast.LENGTH_SHORT).show();
                break;
            case "2014":
                Toast.makeText(context, context.getString(R.string.qq_right_format), Toast.LENGTH_SHORT).show();
                break;
            case "2015":
                Toast.makeText(context, context.getString(R.string.emergency_contact_empty), Toast.LENGTH_SHORT).show();
                break;
            case "2016":
                Toast.makeText(context, context.getString(R.string.unfilled_identity_card), Toast.LENGTH_SHORT).show();
                break;
            case "2017":
                Toast.makeText(context, context.getString(R.string.present_address_empty), Toast.LENGTH_SHORT).show();
                break;
            // After 2021 the next listed code is 2030, so 2022 through 2029 show msg with the code
            // appended.
            case "2020":
                Toast.makeText(context, context.getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                break;
            case "2021":
                Toast.makeText(context, context.getString(R.string.modify_the_failure), Toast.LENGTH_SHORT).show();
                break;
            case "2030":
                Toast.makeText(context, context.getString(R.string.original_password_error), Toast.LENGTH_SHORT).show();
                break;
            // Codes 2040 to 2042 use the mail strings and 2050 to 2052 the binding strings; the
            // gaps between these blocks and before 3000 go to default.
            case "2040":
                Toast.makeText(context, context.getString(R.string.no_binding_mailbox), Toast.LENGTH_SHORT).show();
                break;
            case "2041":
                Toast.makeText(context, context.getString(R.string.modify_mail_sending_success), Toast.LENGTH_SHORT).show();
                break;
            case "2042":
                Toast.makeText(context, context.getString(R.string.modify_mail_sending_failure), Toast.LENGTH_SHORT).show();
                break;
            case "2050":
                Toast.makeText(context, context.getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
                break;
            case "2051":
                Toast.makeText(context, context.getString(R.string.user_has_been_bound), Toast.LENGTH_SHORT).show();
                break;
            case "2052":
                Toast.makeText(context, context.getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                break;

            // The 3000 block runs from 3000 to 3006 without gaps; 3007 and above in this range
            // show msg.
            case "3000":
                Toast.makeText(context, context.getString(R.string.form_submission_success), Toast.LENGTH_SHORT).show();
                break;
            case "3001":
                Toast.makeText(context, context.getString(R.string.form_submission_failure), Toast.LENGTH_SHORT).show();
                break;
            case "3002":
                Toast.makeText(context, context.getString(R.string.form_error), Toast.LENGTH_SHORT).show();
                break;
            case "3003":
                Toast.makeText(context, context.getString(R.string.please_submit_form_later), Toast.LENGTH_SHORT).show();
                break;
            case "3004":
                Toast.makeText(context, context.getString(R.string.please_not_repeat_form), Toast.LENGTH_SHORT).show();
                break;
            case "3005":
                Toast.makeText(context, context.getString(R.string.overabundance_submission_feedback), Toast.LENGTH_SHORT).show();
                break;
            case "3006":
                Toast.makeText(context, context.getString(R.string.not_logged_in), Toast.LENGTH_SHORT).show();
                break;
            // The 4000 block covers 4000 to 4008; the next listed codes are 4100 to 4102, then the
            // single codes 4200 and 4300.
            case "4000":
                Toast.makeText(context, context.getString(R.string.device_information_amend_success), Toast.LENGTH_SHORT).show();
                break;
            case "4001":
                Toast.makeText(context, context.getString(R.string.modification_failed_again_later), Toast.LENGTH_SHORT).show();
                break;
            case "4002":
                Toast.makeText(context, context.getString(R.string.not_binding_users), Toast.LENGTH_SHORT).show();
                break;
            case "4003":
                Toast.makeText(context, context.getString(R.string.not_bindings_cell_phone), Toast.LENGTH_SHORT).show();
                break;
            case "4004":
                Toast.makeText(context, context.getString(R.string.old_password_input_error), Toast.LENGTH_SHORT).show();
                break;
            case "4005":
                Toast.makeText(context, context.getString(R.string.password_needs_6_digit_numbers), Toast.LENGTH_SHORT).show();
                break;
            case "4006":
                Toast.makeText(context, context.getString(R.string.two_input_password_inconsistencies), Toast.LENGTH_SHORT).show();
                break;
            case "4007":
                Toast.makeText(context, context.getString(R.string.input_result_err_plate_empty), Toast.LENGTH_SHORT).show();
                break;
            case "4008":
                Toast.makeText(context, context.getString(R.string.input_result_err_alias_empty), Toast.LENGTH_SHORT).show();
                break;
            case "4100":
                Toast.makeText(context, context.getString(R.string.device_id_error), Toast.LENGTH_SHORT).show();
                break;
            case "4101":
                Toast.makeText(context, context.getString(R.string.modified_password_can_not_be_consistent_with_the_original), Toast.LENGTH_SHORT).show();
                break;
            case "4102":
                Toast.makeText(context, context.getString(R.string.cell_phone_verification_code_error), Toast.LENGTH_SHORT).show();
                break;
            // Only the exact codes 4200 and 4300 are listed; neighbours such as 4201 use the
            // default branch.
            case "4200":
                Toast.makeText(context, context.getString(R.string.parameter_incomplete), Toast.LENGTH_SHORT).show();
                break;
            case "4300":
                Toast.makeText(context, context.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                break;
            // The 5xxx cases start at 5001, so a bare "5000" is not listed and shows the server's
            // msg.
            case "5001":
                Toast.makeText(context, context.getString(R.string.unlawful_request), Toast.LENGTH_SHORT).show();
                break;
            case "5002":
                Toast.makeText(context, context.getString(R.string.server_error_please_try_again_later), Toast.LENGTH_SHORT).show();
                break;
            case "5003":
                Toast.makeText(context, context.getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
                break;
            // The 6xxx cases are 6001 to 6004 and then 6010; 6005 to 6009 go to default.
            case "6001":
                Toast.makeText(context, context.getString(R.string.dont_log_when_you_buy), Toast.LENGTH_SHORT).show();
                break;
            case "6002":
                Toast.makeText(context,context.getString(R.string.no_selection_device_or_device_does_not_exist), Toast.LENGTH_SHORT).show();
                break;
            case "6003":
                Toast.makeText(context, context.getString(R.string.do_not_choose_buy), Toast.LENGTH_SHORT).show();
                break;
            case "6004":
                Toast.makeText(context, context.getString(R.string.no_selection_attribute), Toast.LENGTH_SHORT).show();
                break;
            case "6010":
                Toast.makeText(context, context.getString(R.string.failure_generate_an_order), Toast.LENGTH_SHORT).show();
                break;
            // Unknown codes show the server text with the code in brackets. For example, codeStr
            // "7000" with msg "timeout" shows "timeout(7000)", and a null msg shows "null(7000)"
            // because of string concatenation.
            default:
                Toast.makeText(context, msg + "(" + codeStr + ")", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
