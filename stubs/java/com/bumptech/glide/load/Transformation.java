// Stand-in for Glide's Transformation: turns a decoded resource into another.
package com.bumptech.glide.load;

public interface Transformation<T> {

    T transform(T resource);
}
