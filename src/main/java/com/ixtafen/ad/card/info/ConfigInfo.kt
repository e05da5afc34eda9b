package com.ixtafen.ad.card.info

/** How the ad card was asked for (showAdCard's parameters). */
class ConfigInfo(val params: Map<String, Any>)
