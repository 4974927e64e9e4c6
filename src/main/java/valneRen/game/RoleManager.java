package valneRen.game;

public class RoleManager {
}
