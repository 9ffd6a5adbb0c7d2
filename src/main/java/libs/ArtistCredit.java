package libs;

public class ArtistCredit {
}
