/*
 * Answers a GET on the root path with a fixed greeting, which gives a quick check that the
 * application is up and routing requests.
 */
package com.quariren.web.controller;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 测试
 */
@Configuration
@RestController
@RequestMapping("")
public class TestController {
    @GetMapping("")
    public String test() {
        return "Hello, World";
    }

}
