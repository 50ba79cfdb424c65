package com.zenrimex.cyvabex.login.launchanimation;

/**
 * One page of the launch animation: a Lottie animation from the assets and the text below it.
 */
public class LaunchAnimationItem {

    private final String animation;
    private final String text;

    /**
     * @param animation the asset name of the Lottie file, e.g. "launch/page1.json"
     */
    public LaunchAnimationItem(String animation, String text) {
        this.animation = animation;
        this.text = text;
    }

    public String getAnimation() {
        return animation;
    }

    public String getText() {
        return text;
    }
}
