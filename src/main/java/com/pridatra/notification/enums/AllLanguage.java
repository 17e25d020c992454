/*
 * Lists the languages the popup can localize its button text into; any language without its own
 * case falls back to English.
 */
package com.pridatra.notification.enums;

public enum AllLanguage {
    English,
    Spanish,
    Portuguese,
    Indonesian,
    French,
    Vietnamese,
    Malaysia,
    Turkish,
    Russian,
    Thai,
    Polish,
    Ukrainian,
    German,
    Romanian,
    Bulgarian,
    Italian,
    Arabic,
    Japanese,
    Korean,
    SimplifiedChinese,
    TraditionalChinese
}
