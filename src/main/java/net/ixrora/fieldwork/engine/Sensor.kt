/*
 * Each sensor carries a wire name and a unit label. Score treats empty SIGNAL and SKY readings as
 * rare.
 */
package net.ixrora.fieldwork.engine

enum class Sensor(val wire: String, val unit: String) {
    /** physical world */
    MOTION("motion", "m/s2"),
    LIGHT("light", "lux"),
    PRESSURE("pressure", "hPa"),
    MAGNET("magnetic", "uT"),
    /** GNSS satellites in view */
    SKY("gnss_sky", "sats"),
    /** cell signal strength */
    SIGNAL("cell_signal", "dBm"),
    /** count of visible networks */
    WIFI("wifi", "networks"),
    BLUETOOTH("ble", "devices"),
    RADIOS("radios", "radios"),
    AIR("air", "C"),
}
