/*
 * Plain mutable holder for one list entry's date, title, icon, click count and URL.
 */
package tech.oblalix.zscj.list.bean

class ListItem {
    var date: Long = 0L
    var title: String? = null
    var icon: String? = null
    var clicks = 0
    var url: String? = null
}
