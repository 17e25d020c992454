/*
 * Reads InMobi settings from server extras; each getter returns null when its key is absent.
 */
package io.cloudx.adapter.inmobi

import android.os.Bundle

internal fun getInMobiAccountId(serverExtras: Bundle): String? = serverExtras.getString("account_id")

internal fun getInMobiPartnerName(serverExtras: Bundle): String? = serverExtras.getString("partner_name")

internal fun getInMobiPlacementIds(serverExtras: Bundle): String? = serverExtras.getString("placement_ids")
