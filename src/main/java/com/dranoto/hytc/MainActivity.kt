/*
 * Registers the app's native plugins with the Flutter engine while the activity sets it up. The
 * base class registers its own plugins first. The two ad plugins are then registered through their
 * helpers, which also receive this activity, and a location plugin and a contacts plugin are added
 * to the engine's plugin registry.
 */
package com.dranoto.hytc

import com.dranoto.hytc.tosin.TosinAdPlugin
import com.example.flutter_contacts_service.FlutterContactsServicePlugin
import com.dranoto.hytc.tosin.TosinAdViewPlugin
import com.tencent.map.geolocation.tencent_location_flutter_plugin.TencentLocationFlutterPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/** 宿主 Activity：Flutter 引擎在此注册原生插件。 */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        TosinAdPlugin.register(flutterEngine, this)
        TosinAdViewPlugin.register(flutterEngine, this)
        flutterEngine.plugins.add(TencentLocationFlutterPlugin())
        flutterEngine.plugins.add(FlutterContactsServicePlugin())
    }
}
