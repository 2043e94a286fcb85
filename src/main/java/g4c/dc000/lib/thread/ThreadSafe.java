package g4c.dc000.lib.thread;

/**
 * 클래스가 Thread safe 로 구현되었음을 명시하기 위한 용도로 Marker interface 를 정의한다.
 * 이 인터페이스를 사용하기 위해서는 메소드수준 동기화 정책에 대해 클라이언트의 의존성이 없도록 
 * 한정되어야 한다. 즉, thread safe 를 보장하지 않는 임의의 공용 메소드에서 각각의 객체 레벨
 * lock 이 아니라 전체 인스턴스의 lock 을 필요로 할 수 없도록 코딩해야만 이 인터페이스를 사용
 * 할 수 있다.
 */
public interface ThreadSafe {
}
