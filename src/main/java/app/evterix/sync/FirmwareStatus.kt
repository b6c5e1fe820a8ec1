package app.evterix.sync

/** On-device state of one library firmware file under the RetroArch system/ directory. */
enum class FirmwareStatus { Missing, Installed, Different }
