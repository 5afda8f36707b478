/*
 * Empty marker interface; NoOpFeature implements it without adding any members.
 */
package pro.apki.govoroon.misc

interface Feature
