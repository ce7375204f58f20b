// Stand-in for the AI face suite the GL face detection SDK runs on (present with the SDK; nothing calls it).
package com.netease.aoe;

public class AIFaceSuite {
}
