/*
 * Stand-in for the Cocos2d-x renderer, which is not rebuilt here: it draws nothing.
 */
package org.cocos2dx.lib;

/**
 * Unlike Cocos2d-x, implements no GLSurfaceView.Renderer.
 */
public class Cocos2dxRenderer {
}
