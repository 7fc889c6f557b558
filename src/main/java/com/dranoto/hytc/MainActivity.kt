package com.dranoto.hytc

import io.flutter.embedding.android.FlutterActivity

/** 宿主 Activity：Flutter 引擎在此注册原生插件。 */
class MainActivity : FlutterActivity()
