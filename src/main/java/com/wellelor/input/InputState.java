/*
 * Lazily created singleton holding the Shift state that the English and phone handlers read and
 * cycle.
 */
package com.wellelor.input;

// state：0 小写，1 大写，2 大写锁定
public class InputState{
    private static InputState instance;
	private InputState(){
		state = 0;
	}
	public static InputState getInstance(){
		if(instance == null)
			instance = new  InputState();
		return instance;
	}
	
	public int state;

    public void reset(){
        // Writes through the static instance, which is this object, because only getInstance
        // constructs one.
        instance.state = 0;
    }
    /**
     * 状态机是否处于初始状态（小写）
     */
    public boolean isIdle(){
        return  state == 0;
    }




}
