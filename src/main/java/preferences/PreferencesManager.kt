/*
 * Exposes its SharedPreferences; InjectorsTest expects the private app_preferences file.
 */
package preferences

import android.content.SharedPreferences

class PreferencesManager(val preferences: SharedPreferences)
