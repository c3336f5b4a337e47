/*
 * Stand-in for the Designer's IExecute: an action the Designer runs on a node of its model.
 */
package com.torrimex.md.custom;

import com.torrimex.md.custom.exception.ExecuteException;

import java.util.Map;

public interface IExecute {
    Object run(Object object, String configuration, Map<String, String> params) throws ExecuteException;
}
