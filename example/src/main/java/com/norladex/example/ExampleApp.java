package com.norladex.example;

import com.norladex.star.plugin.AbstractApplication;

// The host's Application: AbstractApplication starts the library (meta-data from the manifest).
public class ExampleApp extends AbstractApplication {
}
