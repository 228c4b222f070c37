package tech.oblalix.zscj.shared.model

import java.io.Serializable

/**
 * Title defaults to null, so a url alone is enough to construct this. A zscj link without a url
 * gives a null url.
 */
data class StartOption(val url :String?, val title: String? =null) : Serializable
