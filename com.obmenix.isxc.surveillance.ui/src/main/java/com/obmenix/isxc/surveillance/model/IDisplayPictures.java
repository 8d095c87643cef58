package com.obmenix.isxc.surveillance.model;

/**
 * Marks a part that displays camera pictures handed to it by a picture getter.
 */
public interface IDisplayPictures {
}
