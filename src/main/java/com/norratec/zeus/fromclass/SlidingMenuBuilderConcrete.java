/*
 * Concrete subclass of SlidingMenuBuilderBase that adds no members.
 */
package com.norratec.zeus.fromclass;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase{

}
